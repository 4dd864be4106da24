package RenvaNo;

// The Oracle dialect: a query's row limit and offset are written as OFFSET n ROWS FETCH NEXT m ROWS ONLY.
public class OracleDialect extends ExpressionParser {
	@Override
	public String getQuerySql(Feature query) throws Exception {
		Feature q = (Feature) query.clone();
		Expression limit = q.getLimit(), offset = q.getOffset();
		q.setLimit(null);
		q.setOffset(null);
		SqlFormatter f = SqlFormatter.forDialect(this);
		StringBuilder sql = new StringBuilder(f.format(q));
		if (offset != null)
			sql.append(" OFFSET ").append(f.format(offset)).append(" ROWS");
		if (limit != null)
			sql.append(" FETCH NEXT ").append(f.format(limit)).append(" ROWS ONLY");
		return sql.toString();
	}
}

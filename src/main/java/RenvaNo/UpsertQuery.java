package RenvaNo;

// UPSERT INTO target (columns) VALUES ... | query: insert, or update the rows whose keys exist.
public class UpsertQuery extends InsertIntoStatement {
	public UpsertQuery(ExpressionParser parser) {
		super(parser);
	}

	@Override
	public SqlDialect getType() {
		return SqlDialect.UPSERT;
	}

	@Override
	public Object clone() {
		UpsertQuery copy = new UpsertQuery(null);
		copy.copyFrom(this);
		return copy;
	}
}

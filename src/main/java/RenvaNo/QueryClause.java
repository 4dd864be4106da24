package RenvaNo;

// A clause of a query; Where and OrderBy key the clauses a partial plan pushes down.
public class QueryClause {
	public static final QueryClause Where = new QueryClause("WHERE");
	public static final QueryClause OrderBy = new QueryClause("ORDER BY");
	public static final QueryClause Select = new QueryClause("SELECT");
	public static final QueryClause GroupBy = new QueryClause("GROUP BY");
	public static final QueryClause Having = new QueryClause("HAVING");
	public static final QueryClause Limit = new QueryClause("LIMIT");
	public static final QueryClause Offset = new QueryClause("OFFSET");

	private final String keyword;

	protected QueryClause(String keyword) {
		this.keyword = keyword;
	}

	// a clause of a MERGE: the keyword is the action (UPDATE, DELETE)
	protected QueryClause(QueryClauseType type) {
		this(type.name().substring(type.name().indexOf('_') + 1));
	}

	public String getKeyword() {
		return keyword;
	}

	@Override
	public String toString() {
		return keyword;
	}
}

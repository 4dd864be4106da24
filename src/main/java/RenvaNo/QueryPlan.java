package RenvaNo;

import java.util.Hashtable;
import java.util.List;

// What the data source evaluates of a query: the parts of each clause pushed down, the row limits per table, and whether that is the
// whole query (Complete), a part (Partial: the engine evaluates the query over the rows) or nothing (None).
public class QueryPlan {
	private final CompletionStatus status;
	private Hashtable<QueryClause, List<Object>> clauses;
	private final Hashtable<String, RowLimit> limits;

	public QueryPlan(CompletionStatus status, Hashtable<QueryClause, List<Object>> clauses, Hashtable<String, RowLimit> limits) {
		this.status = status;
		this.clauses = clauses;
		this.limits = limits;
	}

	public CompletionStatus getStatus() {
		return status;
	}


	// the parts of each clause the data source evaluates
	public Hashtable<QueryClause, List<Object>> getClauses() {
		return clauses;
	}

	@SuppressWarnings("unchecked")
	public void setClauses(Hashtable clauses) {
		this.clauses = clauses;
	}

}

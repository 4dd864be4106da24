package RenvaNo;

import java.util.Hashtable;

// A plan whose status is given, its clauses set afterwards.
public class PartialPlan extends QueryPlan {
	public PartialPlan(CompletionStatus status) {
		super(status, new Hashtable<QueryClause, java.util.List<Object>>(), new Hashtable<String, RowLimit>());
	}
}

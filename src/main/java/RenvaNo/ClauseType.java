package RenvaNo;

// The clause of a query a rewriter is working on.
public enum ClauseType {
	NONE, COLUMNS, CRITERIA, GROUPBY, HAVING, ORDERBY
}

package RenvaNo;

// Kind of a clause of a statement.
public enum QueryClauseType {
	MERGE_UPDATE
}

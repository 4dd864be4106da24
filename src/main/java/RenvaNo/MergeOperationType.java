package RenvaNo;

// Kind of a MERGE action.
public enum MergeOperationType {
	MERGE_DELETE
}

package RenvaNo;

// Kind of an ALTER TABLE action.
public enum OperationType {
	RENAME_TABLE
}

package RenvaNo;

// Kind of an ALTER TABLE action.
public enum OperationKind {
	DROP_CONSTRAINT,
	// a statement calling a script (CommandStatement)
	CALL_OPERATION
}

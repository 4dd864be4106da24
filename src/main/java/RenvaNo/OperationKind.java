package RenvaNo;

// Kind of an ALTER TABLE action.
public enum OperationKind {
	DROP_CONSTRAINT
}

package RenvaNo;

// What an ALTER TABLE column action does.
public enum AlterActionType {
	ADD_COLUMN, ALTER_COLUMN, DROP_COLUMN
}

package RenvaNo;

// Kind of an ALTER TABLE action.
public enum SchemaChangeType {
	RENAME_COLUMN
}

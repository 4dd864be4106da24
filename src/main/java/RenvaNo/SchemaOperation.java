package RenvaNo;

// Base of actions that change a column of the schema (RENAME COLUMN).
public abstract class SchemaOperation extends AlterTableAction {
	protected SchemaOperation(SchemaChangeType kind, CloneableList<SchemaNode> columns, boolean columnKeyword, boolean ifExists, boolean ifNotExists) {
		super(kind, columns, columnKeyword, ifExists, ifNotExists);
	}
}

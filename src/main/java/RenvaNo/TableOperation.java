package RenvaNo;

// Base of actions on the table itself (RENAME TO).
public abstract class TableOperation extends AlterTableAction {
	protected TableOperation(OperationType kind, ExpressionList<SqlTypeDefinition> columns, boolean columnKeyword, boolean ifExists, boolean ifNotExists) {
		super(kind, columns, columnKeyword, ifExists, ifNotExists);
	}
}

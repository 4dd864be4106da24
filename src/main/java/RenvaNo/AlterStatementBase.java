package RenvaNo;

// Base of ALTER COLUMN actions.
public abstract class AlterStatementBase extends AlterTableAction implements ColumnAlterAction {
	protected AlterStatementBase(String kind, CloneableList<SqlTypeDefinition> columns, boolean columnKeyword, boolean ifExists, boolean ifNotExists) {
		super(kind, columns, columnKeyword, ifExists, ifNotExists);
	}

	public AlterActionType getActionType() {
		return AlterActionType.ALTER_COLUMN;
	}
}

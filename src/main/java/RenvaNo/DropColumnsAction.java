package RenvaNo;

// DROP COLUMN [IF EXISTS] name, ...
public class DropColumnsAction extends AlterTableAction implements ColumnAlterAction {
	public DropColumnsAction(CloneableList<SqlTypeDefinition> columns, boolean ifExists) {
		super(null, columns, true, ifExists, false);
	}

	public AlterActionType getActionType() {
		return AlterActionType.DROP_COLUMN;
	}
}

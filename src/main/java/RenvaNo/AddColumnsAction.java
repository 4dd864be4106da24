package RenvaNo;

// ADD [COLUMN] [IF NOT EXISTS] definition | ADD (definition, ...)
public class AddColumnsAction extends AlterTableAction implements ColumnAlterAction {
	public AddColumnsAction(CloneableList<SqlTypeDefinition> columns, boolean columnKeyword, boolean ifNotExists) {
		super(null, columns, columnKeyword, false, ifNotExists);
	}

	public AlterActionType getActionType() {
		return AlterActionType.ADD_COLUMN;
	}
}

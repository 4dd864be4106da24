package RenvaNo;

// ADD [COLUMN] [IF NOT EXISTS] definition | ADD (definition, ...)
public class AddColumnsAction extends AlterTableAction {
	public AddColumnsAction(CloneableList<SqlTypeDefinition> columns, boolean columnKeyword, boolean ifNotExists) {
		super(null, columns, columnKeyword, false, ifNotExists);
	}
}

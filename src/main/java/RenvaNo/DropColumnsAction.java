package RenvaNo;

// DROP COLUMN [IF EXISTS] name, ...
public class DropColumnsAction extends AlterTableAction {
	public DropColumnsAction(CloneableList<SqlTypeDefinition> columns, boolean ifExists) {
		super(null, columns, true, ifExists, false);
	}
}

package RenvaNo;

// An action of ALTER TABLE as TableAlteration holds it.
public abstract class AlterTableAction extends AlterAction {
	protected AlterTableAction(Object kind, CloneableList<?> columns, boolean columnKeyword, boolean ifExists, boolean ifNotExists) {
		super(kind, columns, columnKeyword, ifExists, ifNotExists);
	}
}

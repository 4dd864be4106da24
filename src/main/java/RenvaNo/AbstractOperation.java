package RenvaNo;

// Base of actions on a named table object (constraints).
public abstract class AbstractOperation extends AlterTableAction {
	protected AbstractOperation(OperationKind kind) {
		super(kind, null, false, false, false);
	}
}

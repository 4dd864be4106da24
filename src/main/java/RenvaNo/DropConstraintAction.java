package RenvaNo;

// DROP CONSTRAINT name
public class DropConstraintAction extends DropConstraintOp {
	public DropConstraintAction(Principal name) {
		super(name);
	}
}

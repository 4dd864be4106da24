/*
 * An operation of kind DROP_CONSTRAINT that holds the Principal it targets and never changes it.
 */
package RenvaNo;

public class DropConstraintOp extends AbstractOperation {

    public DropConstraintOp(Principal target) {
        super(OperationKind.DROP_CONSTRAINT);
        this.target = target;
    }

    public Principal getTarget() {
        return target;
    }

    private final Principal target;
}

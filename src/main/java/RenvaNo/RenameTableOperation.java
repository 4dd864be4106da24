/*
 * Rename-table operation that carries its target as a Principal; it starts with an empty
 * definition list and all three flags false.
 */
package RenvaNo;

public final class RenameTableOperation extends TableOperation {

    private Principal target;

    public RenameTableOperation(Principal target) {
        super(OperationType.RENAME_TABLE, 
                new ExpressionList<SqlTypeDefinition>(), 
                false, false, false);
        this.target = target;
    }

    public RenameTableOperation(String target) {
        super(OperationType.RENAME_TABLE, 
            new ExpressionList<SqlTypeDefinition>(), 
            false, false, false);
        // The string form is parsed and built into a Principal here, once.
        this.target = Principal
            .parse(target).build();
    }
    
    public Principal getTarget() {
        return target;
    }

    public void setTarget(Principal value) {
        this.target = value;
    }
    
}

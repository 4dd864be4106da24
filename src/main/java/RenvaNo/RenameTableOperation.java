package RenvaNo;

public final class RenameTableOperation extends TableOperation {

    private TableName target;

    public RenameTableOperation(TableName target) {
        super(OperationType.RENAME_TABLE, 
                new ExpressionList<SqlTypeDefinition>(), 
                false, false, false);
        this.target = target;
    }

    public RenameTableOperation(String target) {
        super(OperationType.RENAME_TABLE, 
            new ExpressionList<SqlTypeDefinition>(), 
            false, false, false);
        this.target = TableName
            .parse(target).build();
    }
    
    public TableName getTarget() {
        return target;
    }

    public void setTarget(TableName value) {
        this.target = value;
    }
    
}

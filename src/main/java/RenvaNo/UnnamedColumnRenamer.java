package RenvaNo;

import java.util.List;

public class UnnamedColumnRenamer extends AbstractNodeVisitor {
    private int columnCounter = 0;

    public UnnamedColumnRenamer(AbstractNodeVisitor nodeVisitor, List<Exception> exceptions) {
        super(nodeVisitor, exceptions);
    }

    @Override
    public void visitStatement(Node node, MetadataProvider metadataProvider, SessionState sessionState) throws Exception {
        if (node instanceof Feature) {
            if (node instanceof Block) {
                visitStatement(((Block)node).getLeft(), metadataProvider, sessionState);
                visitStatement(((Block)node).getRight(), metadataProvider, sessionState);
                return;
            }
            FromTable fromTable = (FromTable)node;
            (new ConnectionRefreshStep(this, exceptions, metadataProvider, sessionState)).executeSafely(node);
            ExpressionList expressionList1 = fromTable.getSelectList();
            if (expressionList1.size() > 0) {
                ExpressionList expressionList2 = new ExpressionList();
                for (int i = 0; i < expressionList1.size(); i++) {
                    NamedSchemaElement namedSchemaElement = (NamedSchemaElement) expressionList1.get(i);
                    if (namedSchemaElement instanceof TableReference) {
                        if (null == namedSchemaElement.getAlias()) {
                            String str;
                            if ((new ExpressionMatcher()).matches(namedSchemaElement)) {
                                // the literal's text without its two-character prefix
                                str = ((LiteralExpression)namedSchemaElement.getExpression()).getText().substring(2);
                            } else {
                                str = nextColumnName();
                            }
                            TableReference tableReference;
                            namedSchemaElement = new TableReference(str, (LiteralExpression)(tableReference = (TableReference)namedSchemaElement).getExpression());
                        }
                    } else if (namedSchemaElement instanceof BinaryExpressionColumn) {
                        if (null == namedSchemaElement.getAlias()) {
                            String str = nextColumnName();
                            BinaryExpressionColumn binaryColumn;
                            namedSchemaElement = new BinaryExpressionColumn(str, (BinaryExpression)(binaryColumn = (BinaryExpressionColumn)namedSchemaElement).getExpression());
                        }
                    } else if (namedSchemaElement instanceof FunctionColumn) {
                        if (null == namedSchemaElement.getAlias()) {
                            String str = nextColumnName();
                            FunctionColumn functionColumn = (FunctionColumn)namedSchemaElement;
                            namedSchemaElement = new FunctionColumn(functionColumn.getName(), str, functionColumn.getArguments(), functionColumn.getModifier(), functionColumn.getOptions());
                        }
                    } else if (namedSchemaElement instanceof ColumnReference && null == namedSchemaElement.getAlias()) {
                        String str = nextColumnName();
                        ColumnReference columnReference;
                        namedSchemaElement = new ColumnReference(str, (AliasedExpression)(columnReference = (ColumnReference)namedSchemaElement).getExpression());
                    } 
                    expressionList2.add(namedSchemaElement);
                } 
                fromTable.setSelectList(expressionList2);
            } 
        } 
    }
    
    private String nextColumnName() {
        return "Column" + this.columnCounter++;
    }
}

/*
 * Gives a generated name to each unaliased select-list item of a query and walks both sides of
 * block nodes. visitStatement first runs a ConnectionRefreshStep on each FromTable. It then
 * rebuilds the select list, swapping unaliased table references, binary operations, expression
 * columns and parenthesized expressions for aliased copies. Generated names come from one counter
 * per instance, so numbering continues across every table this visitor sees.
 */
package RenvaNo;

import java.util.List;

public class UnnamedColumnRenamer extends AbstractNodeVisitor {
    /**
     * Next number for generated names; it is never reset, so it spans every statement this
     * instance visits.
     */
    private int columnCounter = 0;

    public UnnamedColumnRenamer(AbstractNodeVisitor nodeVisitor, List<Exception> exceptions) {
        super(nodeVisitor, exceptions);
    }

    @Override
    public void visitStatement(Node node, MetadataProvider metadataProvider, SessionState sessionState) throws Exception {
        // Nodes that are not a Feature are left untouched.
        if (node instanceof Feature) {
            // The left side is renamed before the right, so its unnamed columns get the lower
            // numbers.
            if (node instanceof Block) {
                visitStatement(((Block)node).getLeft(), metadataProvider, sessionState);
                visitStatement(((Block)node).getRight(), metadataProvider, sessionState);
                return;
            }
            // Any Feature that is not a Block is assumed to be a FromTable.
            FromTable fromTable = (FromTable)node;
            (new ConnectionRefreshStep(this, exceptions, metadataProvider, sessionState)).executeSafely(node);
            ExpressionList expressionList1 = fromTable.getSelectList();
            // An empty select list is kept as is; otherwise a new list is built in the same order
            // and swapped in.
            if (expressionList1.size() > 0) {
                ExpressionList expressionList2 = new ExpressionList();
                for (int i = 0; i < expressionList1.size(); i++) {
                    NamedSchemaElement namedSchemaElement = (NamedSchemaElement) expressionList1.get(i);
                    if (namedSchemaElement instanceof TableReference) {
                        if (null == namedSchemaElement.getAlias()) {
                            String str;
                            // A TableReference that ExpressionMatcher accepts takes its name from
                            // its literal; any other gets a counter name.
                            if ((new ExpressionMatcher()).matches(namedSchemaElement)) {
                                // the literal's text without its two-character prefix
                                str = ((LiteralExpression)namedSchemaElement.getExpression()).getText().substring(2);
                            } else {
                                str = nextColumnName();
                            }
                            TableReference tableReference;
                            namedSchemaElement = new TableReference(str, (LiteralExpression)(tableReference = (TableReference)namedSchemaElement).getExpression());
                        }
                    } else if (namedSchemaElement instanceof BinaryOperation) {
                        if (null == namedSchemaElement.getAlias()) {
                            String str = nextColumnName();
                            BinaryOperation binaryColumn;
                            namedSchemaElement = new BinaryOperation(str, (BinaryExpression)(binaryColumn = (BinaryOperation)namedSchemaElement).getExpression(), true);
                        }
                    } else if (namedSchemaElement instanceof ExpressionColumn) {
                        if (null == namedSchemaElement.getAlias()) {
                            String str = nextColumnName();
                            ExpressionColumn functionColumn = (ExpressionColumn)namedSchemaElement;
                            namedSchemaElement = new ExpressionColumn(functionColumn.getName(), str, functionColumn.getArguments(), true, functionColumn.getFormatter());
                        }
                    } else if (namedSchemaElement.getExpression() instanceof ParenExpression && null == namedSchemaElement.getAlias()) {
                        String str = nextColumnName();
                        QueryElement columnReference;
                        namedSchemaElement = new QueryElement(str, (columnReference = (QueryElement)namedSchemaElement).getExpression(), true);
                    } 
                    expressionList2.add(namedSchemaElement);
                } 
                fromTable.setSelectList(expressionList2);
            } 
        } 
    }
    
    private String nextColumnName() {
        // Post-increment returns the current value first, so a fresh instance yields Column0 and
        // then Column1.
        return "Column" + this.columnCounter++;
    }
}

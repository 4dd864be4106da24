/*
 * A ResultVisitor with PredictTrue normalization that accepts only eligible table-source nodes and
 * hands each one to a new ExpressionRewriter2, using the inherited connection and the shared
 * exception list.
 */
package RenvaNo;

import java.util.List;

final class FilteredUpdateNode extends ResultVisitor
{
    public FilteredUpdateNode(MetadataProvider metadataProvider, List<Exception> exceptions)
    {
        super(NormalizationType.PredictTrue, metadataProvider, exceptions);
    }

    @Override
    public void handle(Node node, SessionState nameResolver) throws Exception
    {
        new ExpressionRewriter2(null, exceptions).visit(node, connection, nameResolver);
    }

    @Override
    protected boolean accepts(Node node)
    {
        return isEligibleTableSource(node);
    }
}

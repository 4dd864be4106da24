/*
 * Buffers expression nodes until applyItem combines them. A NodeApplier turns the buffered nodes
 * and an operation code into one node, and that node's value is passed to the parent
 * ValueCollector. The buffer is then emptied. isEmpty looks only at the buffer, not at a value
 * already handed to the parent.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.List;

public class ExpressionStack extends ValueCollector
{

    private List<ExpressionNode> nodes = new ArrayList<ExpressionNode>();

    public ExpressionStack()
    {
        super(null);
    }

    public void applyItem(int operation, EvalContext context) throws Exception
    {
        NodeApplier applier = new NodeApplier(context);
        ExpressionNode node = applier.apply(nodes, operation);

        // The nodes are cleared only after apply returns, so a failing apply leaves the buffer
        // intact.
        nodes.clear();
        super.accept(node.getValue());
    }

    @Override
    protected ValueCollector copy()
    {
        ExpressionStack e = new ExpressionStack();
        // The copy gets its own list, but it holds the same node objects as this one.
        for (ExpressionNode node : nodes)
        {
            e.nodes.add(node);

        }

        return e;
    }

    @Override
    protected void clear()
    {
        nodes.clear();
        super.accept(null);
    }

    @Override
    public boolean isEmpty()
    {
        return nodes.size() == 0;
    }

    @Override
    public void accept(Object node)
    {
        // Any object that is not an ExpressionNode makes this cast throw ClassCastException.
        nodes.add((ExpressionNode) node);
    }

}

/*
 * Walks a query expression tree recursively and collects every column node it reaches into one
 * list. collectReferences starts the walk at collectQuery, and the private methods call one
 * another by node kind. Predicates hand their operands to collectExpression, parenthesized inners
 * and from-items go through collectFromItem, and subqueries go through collectSelectBody. The only
 * state is the list passed down every call, so columns appear in traversal order and repeats are
 * kept. Node kinds that no branch matches, including null, add nothing.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects table and column references in a query expression.
 */
class QueryReferenceCollector
{
    /**
     * Collects references in a query expression.
     *
     * @expression An AbstractQueryTask object to collect references from.
     */
    public static List<QueryElement> collectReferences
        (AbstractQueryTask expression)
    {
        // Each call builds a fresh list, so results from separate calls never share entries.
        ArrayList result = new ArrayList();
        QueryReferenceCollector.collectQuery(result, expression);

        return result;
    }

    /**
     * A function call adds only what its arguments reach, never itself. A non-column element that
     * wraps an expression is descended into. A column node is added as is, even when it also
     * carries an expression.
     */
    private static void collectNode(List<QueryElement> result, QueryElement node)
    {
        if (node instanceof FunctionCall)
        {
            for (Expression item : ((FunctionCall)node).getArguments())
            {
                QueryReferenceCollector.collectExpression(result, item);
            }
        }
        else if (node.getExpression() != null &&
                 !(node instanceof ColumnNode))
            QueryReferenceCollector.collectExpression(result, node.getExpression());
        else if (node instanceof ColumnNode)
            result.add(node);
    }

    /**
     * The query's from-item is always walked, but the condition, the source and the expression
     * list are visited only when a binding exists.
     */
    private static void collectSelectBody(List<QueryElement> result, Principal expression)
    {
        QueryReferenceCollector.collectFromItem(result, expression.getQuery());

        Binding filter = expression.getBinding();

        if (filter != null)
        {
            QueryReferenceCollector.collectExpression(result, filter.getCondition());
            // The source is another select body, so nested bodies recurse until one has no
            // binding.
            QueryReferenceCollector.collectSelectBody(result, filter.getSource());

            for (Expression item : expression.getExpressionList().getItems())
            {
                QueryReferenceCollector.collectExpression(result, item);
            }
        }
    }

    private static void collectFromItem(List<QueryElement> result, Feature expression)
    {
        if (expression instanceof Block)
        {
            Block item = (Block)expression;

            // Left is walked before right, which keeps the output in left-to-right order for
            // nested blocks.
            QueryReferenceCollector.collectFromItem(result, item.getLeft());
            QueryReferenceCollector.collectFromItem(result, item.getRight());
        }
        else if (expression instanceof FromTable)
        {
            FromTable table = (FromTable)expression;

            for (QueryElement column : table.getElements())
            {
                QueryReferenceCollector.collectNode(result, column);
            }

            // A missing where clause is harmless, because null fails every instanceof check in
            // collectExpression.
            QueryReferenceCollector.collectExpression(result, table.getWhere());

            for (Principal query : table.getSubqueries())
            {
                QueryReferenceCollector.collectSelectBody(result, query);
            }
        }
    }

    private static void collectExpression(List<QueryElement> result, Expression expression)
    {
        // The QueryElement check comes first, so an expression that is also another kind is
        // treated as a node.
        if (expression instanceof QueryElement)
            QueryReferenceCollector.collectNode(result, (QueryElement)expression);
        else if (expression instanceof ParenExpression)
            QueryReferenceCollector.collectFromItem(result, ((ParenExpression)expression).getInner());
        else if (expression instanceof BinaryExpression)
        {
            QueryReferenceCollector.collectExpression(result, ((BinaryExpression)expression).getLeft());
            QueryReferenceCollector.collectExpression(result, ((BinaryExpression)expression).getRight());
        }
        else if (expression instanceof AbstractQueryTask)
            QueryReferenceCollector.collectQuery(result,(AbstractQueryTask)expression);
        else if (expression instanceof ConcatExpression)
        {
            Expression[] values = ((ConcatExpression)expression).getOperands();

            for (Expression value : values)
            {
                QueryReferenceCollector.collectExpression(result, value);
            }
        }
    }

    /**
     * Only between, not, parenthesized, in and comparison predicates are recognised; any other
     * task adds nothing.
     */
    private static void collectQuery(List<QueryElement> result, AbstractQueryTask expression)
    {
        if (expression instanceof BetweenExpression)
        {
            BetweenExpression filter = (BetweenExpression)expression;

            QueryReferenceCollector.collectExpression(result, filter.getLeft());
            QueryReferenceCollector.collectExpression(result, filter.getRight());
        }
        else if (expression instanceof NotExpression)
            QueryReferenceCollector.collectExpression(result, ((NotExpression)expression).getOperand());
        else if (expression instanceof ParenExpression)
            QueryReferenceCollector.collectFromItem(result, ((ParenExpression)expression).getInner());
        else if (expression instanceof InExpression)
        {
            InExpression filter = (InExpression)expression;

            QueryReferenceCollector.collectExpression(result, filter.getExpression());

            Expression value = filter.getTarget();

            // The target is optional; only the tested expression is always walked.
            if (value != null)
                QueryReferenceCollector.collectExpression(result, value);
        }
        else if (expression instanceof ComparisonPredicate)
        {
            ComparisonPredicate filter = (ComparisonPredicate)expression;

            // Without a left operand, the right operand is skipped as well.
            if (filter.getLeft() != null)
            {
                QueryReferenceCollector.collectExpression(result, filter.getLeft());

                // When the quantifier equals "PREDICT TRUE" under StringUtils.areEqual, only the
                // left side contributes references.
                if (!StringUtils.areEqual("PREDICT TRUE", filter.getQuantifier()))
                    QueryReferenceCollector.collectExpression(result, filter.getRight());
            }
        }
    }
}

package RenvaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites a plain single-table query that selects only MIN or MAX aggregates. The result selects
 * the bare columns, sorted and limited to one row, and is run through the executor.
 */
public final class MinMaxFunctionTransform extends ResultVisitor {

    // Query executor
    private SharePointContext executor = null;

    // Initializes a new instance of the transform.
    public MinMaxFunctionTransform(NormalizationType normalizeType, SharePointContext connection, MetadataProvider metadata, List<Exception> exceptions) {
        super(normalizeType, metadata, exceptions);

        // Create the query executor
        try {
            executor = connection;
        } catch (Exception ignore) {
        }
    }

    // Handle the node.
    @Override
    public void handle(Node node, SessionState state) {
        // Works on a clone, so the node stays untouched if collection or execution fails. Results
        // are copied back only when the status is Complete.
        try {

            // Skip the non-source nodes.
            if (!(node instanceof FromTable)) {
                return;
            }

            // Skip the complex queries
            if (hasComplexClauses((FromTable) node)) {
                return;
            }

            // Copy the from table
            FromTable ft = (FromTable) node.clone();

            // Collect the MIN/MAX aggregate functions from the elements. Fail if any non-aggregate or non-table source component is found.
            List<ExpressionColumn> expressions = collectMinMaxFunctions(ft.getPrincipal(), ft.getElements());
            if (null == expressions || expressions.isEmpty()) {
                // Nothing to do.
                return;
            }

            // Set the sort order on the result
            applySortOrder(ft, expressions);

            // Execute the query
            QueryResult result = executor.execute(ft);
            if (CompletionStatus.Complete == result.getStatus()) {
                // Update the from table elements with the result
                node.setElements(ft.getElements());
                ((FromTable) node).setOrderBy(ft.getOrderBy());
                ((FromTable) node).setLimit(ft.getLimit());
            }

        } catch (Exception e) {
            // Failures are collected instead of thrown, so one failing node does not stop the
            // traversal.
            exceptions.add(e);
        }
    }

    @Override
    protected boolean accepts(Node node) {

        // Is this the expected run mode
        if ((NormalizationType.TransformMinFunction != normalizeType && NormalizationType.TransformMaxFunction != normalizeType) || executor == null) {
            // Runs only in the MIN or MAX transform modes, and only when an executor is present.
            return false;
        }

        // Accept the table source only
        return isEligibleTableSource(node);
    }

    // Sets the sort order on the item.
    private void applySortOrder(FromTable ft, List<ExpressionColumn> expressions) {

        // Create the order by collections
        CloneableList<OrderByItem> orderBy = new CloneableList<OrderByItem>();

        // Process all the expressions
        for (ExpressionColumn expr : expressions) {
            ColumnNode column = (ColumnNode) expr.getArguments().get(0);

            // Create new order by item
            SortDirection dir = (NormalizationType.TransformMaxFunction == normalizeType ? SortDirection.Desc : SortDirection.Asc);
            // MAX sorts descending and MIN ascending, so with LIMIT 1 the first row holds the
            // extreme value. For example, MAX(price) becomes price ORDER BY price DESC LIMIT 1.
            orderBy.add(new OrderByItem(column, dir, false, false));

            // Replace the aggregate expression with the column directly
            int index = ft.getElements().indexOf(expr);
            // An expression not found in the element list still adds its sort key, but it is not
            // replaced.
            if (-1 != index) {
                // For a DISTINCT aggregate, the replacement column carries the DISTINCT flag and
                // the aggregate's alias.
                if (expr.isDistinct()) {
                    // Set the distinct flag on the column itself
                    column = new ColumnNode(column.getTable(), column.getName(), expr.getAlias(), column.getBaseType(), true);
                }

                // Replace the expression with the column
                ft.getElements().set(index, column);
            }
        }

        // Update the order by
        ft.setOrderBy(orderBy);

        // Add the limit of 1 row
        ft.setLimit(new LiteralExpression(new TypedValue(DataType.NUMBER, "1")));
    }

    // Checks if the from table contain complex clauses that prevents optimization
    private static boolean hasComplexClauses(FromTable fromTable) {

        // Check the filters
        CloneableList<Expression> filters = fromTable.getFilters();
        // applySortOrder overwrites ORDER BY and LIMIT, so queries that already use them are left
        // alone. The remaining checks limit the rewrite to one table without filters, subqueries,
        // windows, offsets, DISTINCT or unions.
        if ((filters != null) && !filters.isEmpty()) {
            return true;
        }

        // Check if there are sub-queries
        if ((fromTable.getSubqueries() != null) && !fromTable.getSubqueries().isEmpty()) {
            return true;
        }

        // Check the window clause
        if (null != fromTable.getWindow()) {
            return true;
        }

        // Check if there is an order by clause
        if ((fromTable.getOrderBy() != null) && !fromTable.getOrderBy().isEmpty()) {
            return true;
        }

        // Check for a limit clause
        if (fromTable.getLimit() != null) {
            return true;
        }

        // Check for OFFSET expressions
        if (fromTable.getOffsetValue() != null) {
            return true;
        }

        // Check for distinct mode
        if (fromTable.isDistinctMode()) {
            return true;
        }

        // Ensure that this is a normal query
        if (!FunctionNames.isStandard(fromTable.getPrincipal())) {
            return true;
        }

        // Check for multiple table sources
        if (((fromTable.getTables() != null) && (fromTable.getTables().size() > 1)) || ((fromTable.getUnions() != null) && (fromTable.getUnions().size() > 0))) {
            return true;
        }

        // Clauses clear
        return false;
    }

    // Collect an aggregate functions from the elements.
    private List<ExpressionColumn> collectMinMaxFunctions(Principal principal, CloneableList<QueryElement> elements) {

        // Get the list of supported aggregate functions
        List<ExpressionColumn> aggregates = new ArrayList<ExpressionColumn>();

        // Loop through the elements
        for (QueryElement element : elements) {
            // Only expression columns allowed
            if (element instanceof ExpressionColumn) {
                // Check if the aggregate function is supported
                ExpressionColumn expression = (ExpressionColumn) element;
                CloneableList args = expression.getArguments();

                // Ensure that the function is the expected aggregate function
                String functionName = (NormalizationType.TransformMaxFunction == normalizeType ? "MAX" : "MIN");
                // The whole rewrite is abandoned (null is returned) at the first aggregate that is
                // not the mode's function, lacks a column argument or carries a formatter.
                if (!functionName.equalsIgnoreCase(expression.getName()) || args.isEmpty() || !(args.get(0) instanceof ColumnNode) || expression.getFormatter() != null) {
                    // The expression is not allowed
                    return null;
                }

                // Check the column of the argument
                ColumnNode column = (ColumnNode) args.get(0);
                Principal principal2 = column.getTable();
                if (null == principal2) {
                    // An unqualified column is looked up in the query's own table.
                    principal2 = principal;
                }

                // Reject the column when the metadata flag is set or unknown
                if (isSortable(principal2, column.getName())) {
                    // Not supported
                    return null;
                }

                // Expression accepted
                aggregates.add((ExpressionColumn) element);
            } else if (!(element instanceof TableReference)) {
                // Other type of columns not allowed
                return null;
            }
        }

        // Table references pass through; any other element kind already returned null. A list with
        // no aggregates yields an empty list, which handle treats as nothing to do.
        return aggregates;
    }

    // Gets the metadata flag of the column; true when the column or the metadata is not available
    private boolean isSortable(Principal principal, String columnName) {
        // Returns the column's isUnique flag. It returns true when the column is absent, the
        // metadata is empty or the lookup throws, so unknown columns block the rewrite.
        try {
            // Get the table columns
            ColumnDefinition[] columns = metadata.getColumns(principal.getCatalog(), principal.getSchema(), principal.getName());
            if (columns != null && columns.length > 0) {
                for (int i = 0; i < columns.length; i++) {
                    ColumnDefinition column = columns[i];
                    if (StringUtils.equalsIgnoreCase(columnName, column.getName())) {
                        return column.isUnique();
                    }
                }
            }

            // Column not found
            return true;

        } catch (Exception error) {
            // Ignore the exception, metadata not available
        }

        // Metadata not available
        return true;
    }

}

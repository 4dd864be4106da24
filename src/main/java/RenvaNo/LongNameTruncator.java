/*
 * Walks a query tree and shortens long generated aliases of function columns. It handles only
 * Feature nodes and recurses into both sides of a Block. For any other Feature, it runs a
 * ConnectionRefreshStep and then treats the node as a FromTable. A column's alias is cut to 128
 * characters only when that alias equals the title that would be generated for the same call. The
 * table's column list is replaced only when at least one alias changed.
 */
package RenvaNo;

import java.util.List;

public class LongNameTruncator extends AbstractNodeVisitor {
    public LongNameTruncator(final AbstractNodeVisitor inlineRewriter, final List<Exception> exceptions) {
        super(inlineRewriter, exceptions);
    }

    @Override
    public void visit(final Node node, final MetadataProvider connection, final SessionState session) throws Exception {
        if (!(node instanceof Feature)) {
            return;
        }

        if (node instanceof Block) {
            this.visit(((Block) node).getLeft(), connection, session);
            this.visit(((Block) node).getRight(), connection, session);

            return;
        }

        // The refresh step runs before the columns are read, so the truncation works on the
        // columns as they stand after the refresh.
        final ConnectionRefreshStep task = new ConnectionRefreshStep(this, errors, connection, session);
        task.executeSafely(node);

        final FromTable table = (FromTable) node;

        final CloneableList columns = new CloneableList();

        boolean recreateTable = false;

        // Function columns whose generated alias is longer than 128 characters get a shortened alias.
        for (final NamedSchemaElement column : table.getColumns()) {
            // A column is kept unchanged unless it is a function call, its title matches the
            // generated title ignoring case, and that title is longer than 128. An alias the user
            // chose is never cut. A generated 200-character title keeps its first 128 characters.
            if (!(column instanceof FunctionCall)
                    || !StringUtils.equalsIgnoreCase(column.getTitle(),
                            new FunctionCall(column.getName(), ((FunctionCall) column).getArguments()).getTitle())
                    || column.getTitle().length() <= 128) {
                columns.add(column);
                continue;
            }

            recreateTable = true;

            final String truncatedAlias = column.getTitle().substring(0, 128);
            // IgnoreFilter is tested first so that its label carries over. Rebuilding it as a
            // plain FunctionCall would lose the label.
            if (column instanceof IgnoreFilter) {
                columns.add(new IgnoreFilter(column.getName(), truncatedAlias, ((IgnoreFilter) column).getArguments(),
                        column.hasAlias(), ((IgnoreFilter) column).getFormatter(), ((IgnoreFilter) column).getLabel()));
            } else {
                columns.add(new FunctionCall(column.getName(), truncatedAlias, ((FunctionCall) column).getArguments(),
                        column.hasAlias(), ((FunctionCall) column).getFormatter()));
            }
        }

        if (recreateTable) {
            table.setColumns(columns);
        }
    }
}

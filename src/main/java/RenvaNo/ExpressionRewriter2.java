/*
 * Walks a query tree and simplifies boolean conditions. Each table-source node has its connection
 * refreshed and its filter and having rewritten by a BooleanExpressionRewriter, and its join chain
 * is rebuilt where a join condition changes. Join bindings are not edited in place: rewriteNode
 * returns a new Binding or null, and changed results are swapped in through Principal builders.
 */
package RenvaNo;

import java.util.List;

class ExpressionRewriter2 extends AbstractNodeVisitor {

    public ExpressionRewriter2(AbstractNodeVisitor parent, List<Exception> warnings) {
        super(parent, warnings);
    }

    @Override
    public void visit(Node context, final MetadataProvider metadata, SessionState session) throws Exception {
        // Nodes that are not Feature instances are skipped; a Block is split into its two sides,
        // and each side is visited.
        if (!(context instanceof Feature)) {
            return;
        }
        Node node = context;

        if (node instanceof Block) {
            visit(((Block) node).getLeft(), metadata, session);
            visit(((Block) node).getRight(), metadata, session);
        } else {
            FromTable sr = (FromTable) node;
            new ConnectionRefreshStep(this, errors, metadata, session).executeSafely(sr);
            BooleanExpressionRewriter rewriter = new BooleanExpressionRewriter();

            // One rewriter serves both conditions; its result is read right after each rewrite,
            // before the next call replaces it.
            AbstractQueryTask filtercondition = sr.getFilter();
            if (filtercondition != null) {
                rewriter.rewrite(filtercondition);
                sr.setFilter((AbstractQueryTask) rewriter.getResult());
            }

            AbstractQueryTask havingCondition = sr.getHaving();
            if (havingCondition != null) {
                rewriter.rewrite(havingCondition);
                sr.setHaving((AbstractQueryTask) rewriter.getResult());
            }

            Principal sourceTable = sr.getTable();
            if ((sourceTable != null) && (sourceTable.getJoin() != null)) {
                // A null result means nothing in the chain changed, so the table is kept as it is.
                Binding b = rewriteNode(sourceTable.getJoin());
                if (b != null) sr.setTable(Principal.toBuilder(sourceTable).setJoin(b).build());
            }
        }
    }

    /**
     * Handles the innermost join first, then this binding's filter. It returns a new Binding when
     * either changed, and otherwise null, so an unchanged chain builds nothing.
     */
    private Binding rewriteNode(Binding tree) throws Exception {
        if (tree != null) {
            boolean rewritten = false;
            boolean nestedRewritten = false;
            Principal sourceTable = tree.getTable();

            if ((sourceTable != null) && (sourceTable.getJoin() != null)) {
                Binding node = rewriteNode(sourceTable.getJoin());
                if (node != null) {
                    nestedRewritten = true;
                    sourceTable = Principal.toBuilder(sourceTable).setJoin(node).build();
                }
            }

            BooleanExpressionRewriter rewriter = null;

            if (tree.getFilter() != null) {
                rewriter = new BooleanExpressionRewriter();
                rewritten = rewriter.rewrite(tree.getFilter());
            }

            if (rewritten) {
                AbstractQueryTask f = (AbstractQueryTask) rewriter.getResult();
                return new Binding(tree.getJoinType(), sourceTable, f, tree.getUsing(), tree.getOptions());
            } else if (nestedRewritten) {
                return new Binding(tree.getJoinType(), sourceTable, tree.getFilter(), tree.getUsing(), tree.getOptions());
            }
        }
        return null;
    }
}

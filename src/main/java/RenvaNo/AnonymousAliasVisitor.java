/*
 * Gives each aliased FROM table that wraps a subquery or nested table a prefixed alias, for the
 * root table and every table in its join chain. Block nodes are split and both sides visited;
 * other nodes first go through ConnectionRefreshStep, then have their table rebuilt and stored
 * back.
 */
package RenvaNo;

import java.util.List;

final class AnonymousAliasVisitor extends AbstractNodeVisitor {

    public AnonymousAliasVisitor(AbstractNodeVisitor go, List<Exception> errors) {
        super(go, errors);
    }

    @Override
    public void visit(Node node, MetadataProvider connection, SessionState resultContext) throws Exception {

        if (!(node instanceof InsertStatement)) {
            return;
        }

        if (node instanceof Block) {
            visit(((Block) node).getLeft(), connection, resultContext);
            visit(((Block) node).getRight(), connection, resultContext);
            return;
        }

        // The refresh step runs on every non-Block node that passes the filter, even one whose
        // table turns out to be null.
        new ConnectionRefreshStep(this, this.errors, connection, resultContext).executeSafely(node);
        FromTable query = (FromTable) node;

        if (query.getTable() == null) {
            return;
        }

        Principal rootTable = anonymizePrincipal(query.getTable());
        Principal anonymisedTableName;
        // Advances through the rebuilt table's join, which anonymizePrincipal copies from the
        // original, so the chain walked is the same either way.
        for (Binding join = rootTable.getJoin(); join != null; join = anonymisedTableName.getJoin()) {

            Principal nextTable = join.getTable();
            anonymisedTableName = anonymizePrincipal(nextTable);
            // anonymizePrincipal returns its argument unchanged when no rewrite applies, so only
            // rebuilt tables are spliced in.
            if (nextTable != anonymisedTableName) {
                rootTable = TreeUtils.replaceJoin(rootTable, join, new Binding(join.getJoinType(), anonymisedTableName, join.getCondition(), join.getUsingColumns(), join.getModifiers()));
            }

        }

        query.setTable(rootTable);

    }

    private Principal anonymizePrincipal(Principal table) {

        // Example: a subquery table with alias "t" becomes "ANONYMOUSALIAS__t"; a table with an
        // empty alias is kept as is.
        if (table.hasSubquery() && !StringHelper.isEmpty(table.getAlias())) {
            table = Principal.builder(null, null, table.getName()).alias("ANONYMOUSALIAS__" + table.getAlias()).join(table.getJoin()).nestedTable((Principal) null).feature(table.getQuery()).claim((Claim) null).role((Role) null).syncSpec((SyncSpec) null).build();
        }

        if (table.hasNestedTable() && !StringHelper.isEmpty(table.getAlias())) {
            table = Principal.builder(null, null, table.getName()).alias("ANONYMOUSALIAS__" + table.getAlias()).join(table.getJoin()).nestedTable(table.getNestedTable()).subquery((InsertStatement) null).claim((Claim) null).role((Role) null).syncSpec((SyncSpec) null).build();
        }

        return table;

    }

}

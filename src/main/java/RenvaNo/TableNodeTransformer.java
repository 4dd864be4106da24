/*
 * Decides which table references may be rewritten, and rebuilds them as new Principal values that
 * keep the alias plus only the parts their node type needs. isRewritable and isNestedJoinTarget
 * share one test: when pruning is on, a nested join with a non-blank alias is reported as a target
 * and refused for rewriting. Subqueries that are not lateral, and pivots, are never rewritable.
 */
package RenvaNo;

public final class TableNodeTransformer implements TableNodeRewriter {
    /**
     * Set by the constructor, so the false initializer is always overwritten.
     */
    private boolean pruneNestedJoins = false;

    public TableNodeTransformer(boolean pruneNestedJoins) {
        this.pruneNestedJoins = pruneNestedJoins;
    }

    @Override
    public Principal rewriteNode(Principal principal, TableNodeType type) {
        // Simple tables and join parts keep catalog, schema, name and alias. A TVF keeps the same
        // four parts and also carries its table function over.
        if (TableNodeType.SimpleTable == type) {
            return Principal
                    .of(principal.getCatalog(), principal.getSchema(), principal.getName())
                    .withAlias(principal.getAlias())
                    .build();
        } else if (TableNodeType.NestedJoin == type) {
            // Nested joins and nested queries keep only their inner structure and the alias, with
            // no catalog, schema or name.
            return Principal
                    .ofNestedJoin(principal.getNestedJoin())
                    .withAlias(principal.getAlias())
                    .build();
        } else if (TableNodeType.NestedQuery == type) {
            return Principal
                    .ofNestedQuery(principal.getNestedQuery())
                    .withAlias(principal.getAlias())
                    .build();
        } else if (TableNodeType.JoinPart == type) {
            return Principal
                    .of(principal.getCatalog(), principal.getSchema(), principal.getName())
                    .withAlias(principal.getAlias())
                    .build();
        } else if (TableNodeType.TVF == type) {
            return Principal
                    .of(principal.getCatalog(), principal.getSchema(), principal.getName())
                    .withTableFunction(principal.getTableFunction())
                    .withAlias(principal.getAlias())
                    .build();
        } else {
            // Any other type, Pivot included, keeps only the bare name and alias, dropping catalog
            // and schema.
            return Principal
                    .ofName(principal.getName())
                    .withAlias(principal.getAlias())
                    .build();
        }
    }

    @Override
    public boolean isRewritable(Principal principal, TableNodeType type) {
        // Same test as isNestedJoinTarget, so a node it refuses here is the one reported as a
        // nested join target.
        if (TableNodeType.NestedJoin == type && pruneNestedJoins && isNotBlank(principal.getAlias())) {
            return false;
        }

        if (type == TableNodeType.Pivot) {
            return false;
        }

        // Subqueries are refused unless they are lateral. A lateral subquery reaches the final
        // true.
        if (principal.isSubquery() && !principal.isLateral()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isNestedJoinTarget(Principal principal, TableNodeType type) {
        if (TableNodeType.NestedJoin == type && pruneNestedJoins && isNotBlank(principal.getAlias())) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isNotBlank(String s) {
        return !StringHelper.isBlank(s);
    }
}

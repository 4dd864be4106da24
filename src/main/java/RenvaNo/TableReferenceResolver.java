/*
 * Fills in the catalog and schema of table references in a query tree by looking names up through
 * a MetadataProvider. visit splits blocks into their two sides, resolves a query's table reference
 * and its joins, and handles the target and source query of update, delete and merge nodes.
 * resolveTableRef recurses into subqueries by wrapping each in a fresh FromTable and visiting it.
 * A name is qualified only when exactly one table matches, or failing that exactly one view.
 * Several matches raise an ambiguity error.
 */
package RenvaNo;

import java.util.HashSet;
import java.util.List;

public class TableReferenceResolver extends AbstractNodeVisitor
{
    /**
     * Filled once, from the sources of the first node this instance visits, and reused for all
     * later nodes.
     */
    private HashSet<String> lowercaseNames = null;

    public TableReferenceResolver(AbstractNodeVisitor other, List<Exception> errors)
    {
        super(other, errors);
    }

    @Override
    public void visit(Node node, MetadataProvider metaProvider, SessionState context)
            throws Exception
    {

        if (lowercaseNames == null)
        {
            lowercaseNames = collectLowercaseNames(node.getSources());
        }

        if (node instanceof InsertStatement)
        {
            // A block resolves its two sides recursively, and nothing else is done for the block
            // node itself.
            if (node instanceof Block)
            {
                visit(((Block) node).getLeft(), metaProvider,
                        context);

                visit(((Block) node).getRight(), metaProvider,
                        context);

                return;
            }

            FromTable from = (FromTable) node;
            // Runs before the provider check, so this step happens even when metaProvider is null.
            new ConnectionRefreshStep(this, errors, metaProvider, context).executeSafely(node);

            if (metaProvider == null) return;

            Principal tableRef = from.getTableRef();
            if (tableRef == null) return;
            if (tableRef.isResolved()) return;

            Principal baseRef = resolveTableRef(tableRef, metaProvider);
            Principal alt;
            // the next join is taken from the resolved table of the current one
            for (Binding j = baseRef.getJoin(); j != null; j = alt.getJoin())
            {
                alt = resolveTableRef(j.getTable(), metaProvider);
                // A join is rebuilt only when resolution returned a different reference object.
                // The rebuilt join keeps its type, condition, using columns and hints.
                if (alt != j.getTable())
                {
                    baseRef = TreeUtils.replaceJoin(baseRef,
                            j, new Binding(j.getJoinType(), alt,
                                    j.getOnCondition(), j.getUsingColumns(), j.getHints()));
                }
            }

            from.setTableRef(baseRef);
        }

        else if (node instanceof UpdateStatement || node instanceof DeleteStatement ||
                node instanceof MergeStatement)
        {

            // Without a provider, the target stays unresolved, but the source query below is still
            // visited.
            if (metaProvider != null)
            {
                node.setTableRef(
                        resolveTableRef(node.getTableRef(), metaProvider));
            }

            InsertStatement insertStatement;
            if (node instanceof UpdateStatement)
            {
                insertStatement =
                        ((UpdateStatement) node).getSourceQuery();
            }
            else if (node instanceof DeleteStatement)
            {
                insertStatement =
                        ((DeleteStatement) node).getSourceQuery();
            }
            else
            {
                insertStatement =
                        ((MergeStatement) node).getSourceQuery();
            }

            if (insertStatement != null)
            {
                visit(insertStatement, metaProvider,
                        context);

            }
        }
    }

    /**
     * For a subquery, visits it inside a temporary FromTable with an empty column list, and
     * rebuilds the reference only if that visit replaced the subquery. For a non-temporary,
     * non-ignored name that lacks a catalog or schema, copies both from the single matching table
     * or view. Otherwise the reference is returned as given.
     */
    private Principal resolveTableRef(Principal principal, MetadataProvider provider)
            throws Exception
    {

        if (principal.isSubquery())
        {

            FromTable from = new FromTable(null);
            from.setTableRef(principal.getSubquery());
            from.setColumns(new CloneableList<NamedSchemaElement>());
            visit(from, provider, SessionState.forNode(from));
            if (principal.getSubquery() != from.getTableRef())
            {
                principal = Principal.builder(null, null,
                        principal.getName()).alias(principal.getAlias()).
                        join(principal.getJoin()).
                        subquery(from.getTableRef()).statement((InsertStatement) null).claim((Claim) null).build();
            }
        }

        else if ((!principal.isTemporary()) && !isIgnoredName(principal))
        {
            // Lookup happens only when one part is missing. Both parts are then taken from the
            // match, replacing the one that was already present.
            if (principal.getCatalog() == null ||
                    principal.getSchema() == null)
            {
                TableInfo identifier = lookupTableCandidates(principal, provider);
                if (identifier != null)
                {
                    principal = new Principal.Builder(principal).catalog(
                            identifier.getCatalog()).schema(
                            identifier.getSchema()).build();
                }
            }
        }
        return principal;
    }

    /**
     * Tables take precedence, and views are searched only when no table matched. An ambiguous
     * table list throws before views are tried.
     */
    private static TableInfo lookupTableCandidates(Principal principal,
                                                                               MetadataProvider provider)
            throws Exception
    {

        TableInfo identifier = pickUniqueTable(principal, provider.getTables(principal.getCatalog(),
                principal.getSchema(), principal.getName()));
        if (identifier == null)
        {
            identifier = pickUniqueTable(principal, provider.getViews(principal.getCatalog(),
                    principal.getSchema(), principal.getName()));
        }
        return identifier;
    }

    /**
     * A null or empty array gives null, and a single entry is returned. More than one entry throws
     * the ambiguity error with the table's display name.
     */
    private static TableInfo pickUniqueTable(Principal principal,
                                                                      TableInfo[] identifiers)
            throws Exception
    {

        if (identifiers != null && identifiers.length > 1)
        {
            throw ExceptionConverter.convert(
                    new SqlError.Builder().code(0).category(
                            ErrorCode.SQL).message(
                            "Table '{0}' is ambiguous.",
                            new Object[] {principal.getDisplayName()}).property(
                            "exception.code",
                            "Table Ambiguous Exception").build());
        }

        if (identifiers != null && identifiers.length == 1)
        {
            return identifiers[0];
        }

        return null;
    }

    /**
     * Each source must have a non-null alias, and aliases are compared in lower case.
     */
    private HashSet<String> collectLowercaseNames(CloneableList<Principal> sources)
    {
        HashSet<String> names = new HashSet<String>();
        if (sources != null)
        {
            for (int i = 0; i < sources.size(); i++)
            {
                String n = sources.get(i).getAlias();
                names.add(n.toLowerCase());
            }
        }
        return names;
    }

    /**
     * True only for an unqualified name that FunctionNames contains and that equals, ignoring
     * case, an alias among the first visited node's sources. Such names skip the catalog lookup.
     */
    private boolean isIgnoredName(Principal principal)
    {
        return FunctionNames.contains(principal) &&
                principal.getCatalog() == null && principal.getSchema() == null &&
                lowercaseNames.contains(principal.getName().toLowerCase());
    }
}

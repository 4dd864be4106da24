/*
 * Decides which parts of a query may be sent to the remote list service and which stay behind as
 * client-side filters. analyze sets the versioned-list and full-client-filter flags before calling
 * the base analysis, and isPushable and the canPush methods read those flags. Comparisons are
 * checked against column metadata, and the names of pushed columns are kept in seenNames for later
 * checks. HAVING and GROUP BY are never pushed, and ORDER BY and SELECT stay local for the fixed
 * set of named system lists.
 */
package RenvaNo;

import java.util.HashSet;
import java.util.Hashtable;

public class SharePointQueryFilter extends BaseQueryFilter {
    /**
     * Keyed by lowercase table name, because isPushable lowercases the column's table name before
     * the lookup.
     */
    public static final Hashtable<String, String[]> columnsByListType = new Hashtable();
    private static final String[] allListNames = new String[]{"Groups", "Roles", "Users", "Lists", "Subsites", "Documents", "Views", "Attachments", "FileVersions",
            "GetValidTerms", "Permissions"};
    /**
     * A subset of allListNames; only for these targets can columns count as pseudo columns, which
     * skip the metadata checks in isPushable.
     */
    private static final String[] principalListNames = new String[]{"Groups", "Roles", "Users", "GetValidTerms"};
    /**
     * Names of columns already pushed. Nothing here clears it, so it collects entries from every
     * predicate this instance checks.
     */
    private final HashSet<String> seenNames = new HashSet();
    private boolean isVersionedList;
    /**
     * Starts false and is only ever set to true, in analyze.
     */
    private boolean fullClientFilter = false;

    public SharePointQueryFilter() {
    }

    @Override
    protected QueryPlan analyze(Feature feature) {
        // The connection option is only a fallback; a FullClientFilter value in the WHERE clause
        // decides first.
        boolean fullClientFilteringOption = StringUtils.toBoolean(options.get("FullClientFilter"), false);
        this.isVersionedList = false;
        // A source whose name ends in "_Versions" is treated as a versioned list.
        if (queryContext.getStatement() != null && queryContext.getStatement().getSelect() != null
                && StringUtils.endsWith(queryContext.getStatement().getSelect().getSource().getName(), "_Versions", true)) {
            this.isVersionedList = true;
        }

        if (feature.getWhere() != null) {
            String fullClientFilteringValue = ColumnUtils.findFilterValue((Expression) feature.getWhere(), "FullClientFilter");
            // Example: a WHERE value of "true" turns the flag on. An empty value turns it on only
            // when the option is true. "false" leaves the flag as it was.
            if (StringUtils.toBoolean(fullClientFilteringValue, false) || StringUtils.isEmpty(fullClientFilteringValue) && fullClientFilteringOption) {
                this.fullClientFilter = true;
            }
        }

        return super.analyze(feature);
    }

    @Override
    protected boolean isPushable(Expression where, PushDownContext ctx) {
        // For versioned lists, only an equality with a column named id on one side is decided
        // here, and it is pushed only when full client filtering is off. Every other predicate is
        // marked unsupported and then goes to the base check.
        if (this.isVersionedList) {
            ComparisonPredicate cp = where instanceof ComparisonPredicate ? (ComparisonPredicate)where : null;
            if (cp != null && cp.getOperator() == FilterOperator.EQUAL) {
                if (cp.getRight() instanceof ColumnReference && StringUtils.equalsIgnoreCase(cp.getRightName(), "id")) {
                    return !this.fullClientFilter;
                }

                if (cp.getLeft() instanceof ColumnReference && StringUtils.equalsIgnoreCase(cp.getLeftName(), "id")) {
                    return !this.fullClientFilter;
                }
            }

            this.markUnsupported((Object)where);
        } else if (where instanceof BetweenExpression) {
            BetweenExpression be = (BetweenExpression)where;
            boolean leftChildExo = this.isPushable(be.getLeft(), ctx);
            boolean rightChildExo = this.isPushable(be.getRight(), ctx);
            return leftChildExo && rightChildExo;
        } else if (where instanceof NotExpression) {
            NotExpression ne = (NotExpression)where;
            // NOT is never pushed, and only NOT IN is added as a client filter here.
            if (ne.getOperand() instanceof InExpression) {
                this.addClientFilter(where, QueryClause.Where);
            }
            return false;
        } else if (where instanceof ComparisonPredicate) {
            try {
                boolean shouldPush = true;
                SchemaContext schema = ColumnUtils.getSchema(this.connection, this.queryContext.getStatement().getSelect().getTableName());
                ComparisonPredicate cp = (ComparisonPredicate)where;
                ValueHolder lit = new ValueHolder();
                ValueHolder col = new ValueHolder();
                FilterOperator op = cp.getOperator();
                // LIKE is never pushed.
                if (op == FilterOperator.LIKE) {
                    shouldPush = false;
                } else {
                    // resolveComparison fills col and lit; a resolved comparison that has literal
                    // values stays local unless its operator is IN.
                    boolean result = ColumnUtils.resolveComparison(cp, col, lit, schema, op, "other:internalColumnName");
                    if (result && lit.getValues() != null && lit.getValues().size() > 0 && cp.getOperator() != FilterOperator.IN) {
                        shouldPush = false;
                    }
                }

                ColumnDefinition colRef = col.getColumn();
                // Without a resolved column, the decision falls through to the base class whatever
                // shouldPush holds.
                if (colRef != null) {
                    String columnName = colRef.getName();
                    // Pseudo columns count only when the statement targets one of the principal
                    // lists. They skip the filterable, operator, full-client and seen-name checks
                    // below.
                    boolean isPseudoColumn = this.matchesListName(principalListNames) && (StringUtils.contains(SharePointDriverConfig.defaults.getList(ConnectionOption.PseudoColumns), columnName, true) || StringUtils.contains(new String[]{"GroupName", "RoleName", "UserLoginName"}, columnName, true));
                    String dataSourceType = colRef.getProperty("other:dataSourceDataType");
                    // Lookup id columns always stay local, whether or not they are pseudo columns.
                    if (StringUtils.equalsIgnoreCase("Lookup_Id", dataSourceType)) {
                        shouldPush = false;
                    } else if (!isPseudoColumn) {
                        shouldPush &= StringUtils.parseBoolean(colRef.getProperty("other:filterable"), true);
                        String supportedOps = colRef.getProperty("other:supportedOperators");
                        if (!StringUtils.isEmpty(supportedOps)) {
                            shouldPush &= ColumnUtils.supportsOperator(supportedOps, op);
                        }

                        shouldPush &= !this.fullClientFilter;
                        String listKey = StringUtils.toLowerCase(colRef.getTableName());
                        // Example: for a column of table Roles, once Name, UserLoginName or
                        // GroupName has been pushed, later non-pseudo comparisons on Roles stay
                        // local. Tables without an entry get an empty array and pass this check.
                        String[] pushableColumns = columnsByListType.getOrDefault(listKey, new String[0]);

                        for (String exemplarColumn : pushableColumns) {
                            if (this.seenNames.contains(exemplarColumn)) {
                                shouldPush = false;
                                break;
                            }
                        }
                    }

                    if (!shouldPush) {
                        // A rejected comparison is kept as a WHERE client filter and reported as
                        // not pushable.
                        this.addClientFilter(where, QueryClause.Where);
                        return false;
                    }

                    // Only pushed columns are recorded.
                    this.seenNames.add(columnName);
                }
            } catch (ServiceException e) {
                // When the metadata lookup fails, the predicate stays local unless full client
                // filtering is on; in that case the base check decides.
                if (!this.fullClientFilter) {
                    this.addClientFilter(where, QueryClause.Where);
                    return false;
                }
            }
        }

        return super.isPushable(where, ctx);
    }

    @Override
    protected boolean canPushHaving(Expression where, PushDownContext ctx) {
        return false;
    }

    @Override
    protected boolean canPushOrderBy(OrderByItem item, PushDownContext ctx) {
        // ORDER BY is pushed only for plain column references, outside the named system lists, and
        // only without full client filtering.
        return item.getExpression() instanceof ColumnReference && !this.matchesListName(allListNames) && !this.fullClientFilter;
    }

    @Override
    protected boolean canPushSelect(Expression select) {
        return !this.matchesListName(allListNames);
    }

    @Override
    protected boolean canPushGroupBy(Expression select) {
        return false;
    }

    private boolean matchesListName(String[] names) {
        // With no query context or no statement target, no list name matches.
        if (this.queryContext != null && this.queryContext.getStatement().getTarget() != null) {
            return StringUtils.contains(names, this.queryContext.getStatement().getTarget().getTableName(), true);
        }
        return false;
    }

    static {
        // Each principal list maps to the columns whose earlier push blocks further pushes of
        // comparisons on that list.
        columnsByListType.put("users", new String[]{"LoginName", "GroupName", "RoleName"});
        columnsByListType.put("roles", new String[]{"Name", "UserLoginName", "GroupName"});
        columnsByListType.put("groups", new String[]{"Name", "UserLoginName", "RoleName"});
    }
}

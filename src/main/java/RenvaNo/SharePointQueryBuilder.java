/*
 * Adapts the generic query builder to a list-based provider whose current list and site type are
 * set on the builder before use. It decides which WHERE predicates go to the provider and which
 * become client-side filters, shapes select and IN clauses, and formats boolean values for lists.
 * buildQuery pulls path-parameter values out of the WHERE clause, checks that the parameters each
 * list needs are present, and records the key column. It returns the sort expression followed by a
 * path suffix built from the list's table hrefs. setList must be called before configureQuery or
 * buildQuery, which read the current list.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class SharePointQueryBuilder extends QueryBuilderBase {
    /**
     * Stays UNKNOWN until setSiteType is called; only ON_PREM changes behavior, in
     * appendPropertyColumn.
     */
    private SiteType siteType = SiteType.UNKNOWN;
    private ListMetadata currentList;

    /**
     * Chosen by buildQuery from the supplied parameters; null until buildQuery has run.
     */
    private String keyColumn;

    /**
     * Lists reached through another item; for these, validateRequiredKeys demands a list name
     * whenever an item id is given.
     */
    private static final String[] expandableNavigations = new String[]{"RoleAssignmentMember", "RoleAssignments",
            "RoleDefinitionBindings", "Attachments", "Comments"};

    public SharePointQueryBuilder() {
        providerSpecific = true;
    }

    /**
     * Lists and the "Lists" table lose select support and expand everything, while "Files" loses
     * both select and order by. These flags are changed before delegating to the base
     * configuration.
     */
    @Override
    public void configureQuery(InsertStatement statement) throws ProtocolException {
        if (SharepointAuth.isList(currentList) || StringUtils.areEqual("Lists", currentList.getName())) {
            selectSupported = false;
            expandMode = "ExpandAll";
        }
        if (StringUtils.areEqual(currentList.getName(), "Files")) {
            selectSupported = false;
            orderBySupported = false;
        }

        super.configureQuery(statement);
    }

    public void setList(ListMetadata currentList) {
        this.currentList = currentList;
    }


    /**
     * Negations, and comparisons on path-parameter columns, are decided here; other nodes go to
     * the base translation.
     */
    @Override
    protected TranslationResult translateNode(StringBuilder filter, StringBuilder parents, Expression node, boolean required,
                                        Hashtable<String, String> pathParams, String nodeAlias) throws ProtocolException {
        if (node instanceof NotExpression) {
            NotExpression not = (NotExpression) node;

            // A negated IN registers the IN's inner expression as a client filter, and any other
            // negation registers the whole node. Either way NONE is returned and nothing is
            // written to the filter.
            if (not.getOperand() instanceof InExpression) {
                InExpression anIn = (InExpression) not.getOperand();
                addClientFilter(QueryClause.Where, anIn.getExpression());
            } else {
                addClientFilter(QueryClause.Where, node);
            }
            return TranslationResult.NONE;
        } else if (node instanceof ComparisonPredicate) {
            ComparisonPredicate equality = (ComparisonPredicate) node;

            if (equality.getLeft() instanceof ColumnNode) {
                String columnName = equality.getColumnName();
                // When column metadata is loaded, a comparison on an unknown column fails at once
                // with a not-found error.
                if (columns != null && columns.getColumn(columnName) == null)
                    throw ErrorFactory.create("The column {0} was not found.", columnName);
                // For path-parameter columns, an equality against a wildcard expression returns
                // FULL, and any other comparison on them becomes a client filter with NONE.
                if (columns != null && StringUtils.toBoolean(columns.getColumn(columnName).getValue("other:ispathparameter"), false)) {
                    if (equality.getOperator() == FilterOperator.EQUAL && equality.getRight() instanceof WildcardExpression) {
                        return TranslationResult.FULL;
                    } else {
                        addClientFilter(QueryClause.Where, node);
                    }

                    return TranslationResult.NONE;
                }
            }

        }
        return super.translateNode(filter, parents, node, required, pathParams, nodeAlias);
    }

    /**
     * Lookup columns with both a lookup type and a navigation property compare through the
     * navigation path. Navproperty Author, internal name Title, operator eq and right text 'x'
     * give Author/Title eq 'x'. If either value is empty, the base comparison is used instead;
     * rightNull is not used on the lookup path.
     */
    @Override
    protected String buildComparison(Operand leftExpr, String operator, QueryBuilderBase.Operand rightExpr, String rightNull) {
        if (StringUtils.isNullOrEmpty(leftExpr.getColumn().getValue("other:lookupType")) ||
                StringUtils.isNullOrEmpty(leftExpr.getColumn().getValue("other:navproperty"))) {
            return super.buildComparison(leftExpr, operator, rightExpr, rightNull);
        }

        ColumnInfo leftCol = leftExpr.getColumn();
        return leftCol.getValue("other:navproperty") + "/" + leftCol.getValue("other:internalcolumnname") + " " + operator + " " + rightExpr.text;
    }

    /**
     * Columns included in a wildcard select are covered by one "*", appended only if the select
     * holds none yet, so "Id" becomes "Id, *"; their names are still added to keys. Columns marked
     * as not supporting select are left out, and that flag defaults to true.
     */
    @Override
    protected void appendSelectColumn(ColumnInfo column, String name, StringBuilder select, List<String> keys) throws ProtocolException {
        if (StringUtils.parseBoolean(column.getValue("other:includedinwildcardselect"), false)) {
            if (select.indexOf("*") == -1) {
                if (select.length() > 0) {
                    select.append(", ");
                }
                select.append("*");
            }

            keys.add(name);
        } else if (StringUtils.toBoolean(column.getValue("other:supportsselect"), true)) {
            super.appendSelectColumn(column, name, select, keys);
        }
    }

    /**
     * Returns an empty string for pattern and ends-with predicates, which are not
     * passed to the provider.
     */
    @Override
    protected String translateStringPredicate(FilterTerm left, FilterTerm right) {
        // Kinds other than pattern and ends-with, as classified from the right-hand value, are
        // translated by the base class.
        LikePattern.Kind type = LikePattern.classify(right.value);

        if (type != LikePattern.Kind.Pattern && type != LikePattern.Kind.EndsWith) {
            return super.translateStringPredicate(left, right);
        } else {
            return "";
        }
    }


    /**
     * @param leftSide left side of expression
     * @param rightSide right side of expression
     * @param expression expression for predicate
     * @return generated query segment, or an empty string if it exceeds the filter length limit
     */
    @Override
    protected String buildInClause(Operand leftSide, Operand rightSide, String dbName, String formatDelim, String formatEndDelim, String formatEscape, ComparisonPredicate expression) throws ProtocolException {
        // The left side is formatted only when it is a string, number, boolean, null or datetime
        // literal; other operand types keep their text.
        StringBuilder clause = new StringBuilder();

        if (leftSide.type == ConnectionParser.ValueType.STRING || leftSide.type == ConnectionParser.ValueType.NUMBER
                || leftSide.type == ConnectionParser.ValueType.BOOLEAN || leftSide.type == ConnectionParser.ValueType.NULL
                || leftSide.type == ConnectionParser.ValueType.DATETIME) {
            leftSide.text = formatOperand(leftSide, dbName, formatDelim, formatEndDelim);
        }

        for (String value : rightSide.values) {
            String formatted = formatValue(value, dbName, formatDelim, formatEscape);

            // NOT IN becomes inequalities joined by and, and IN becomes equalities joined by or.
            // For x IN (1, 2) the clause reads x eq 1 or x eq 2 before wrapping, with each value
            // passed through formatValue.
            if (expression.getOperator() == FilterOperator.NOT_IN) {
                clause.append(clause.length() > 0 ? " and " : "").append(leftSide.text).append(" ne ").append(formatted);
            } else {
                clause.append(clause.length() > 0 ? " or " : "").append(leftSide.text).append(" eq ").append(formatted);
            }
        }

        // An empty value list, or a clause longer than maxFilterLength, yields an empty string.
        // The limit is checked before the two wrapping parentheses are added, and -1 disables it.
        if (clause.length() > 0 && (clause.length() <= maxFilterLength || maxFilterLength == -1)) {
            return "(" + clause + ")";
        } else {
            return "";
        }
    }

    /**
     * For list sources, Edm.Boolean values are sent as "1" or "0"; every other type, and every
     * non-list source, uses the base formatting.
     */
    @Override
    protected String formatValue(String value, String dbType, String formatDelim, String formatEscape) throws ProtocolException {
        if (!SharepointAuth.isList(currentList) || !StringUtils.areEqual(dbType, "Edm.Boolean")) {
            return super.formatValue(value, dbType, formatDelim, formatEscape);
        } else {
            return (StringUtils.toBoolean(value, false)) ? "1" : "0";
        }
    }

    @Override
    protected void appendPropertyColumn(InsertStatement ast, ColumnNode node, List<String> keys,
                                        List<String> wildcardExclusions, StringBuilder select) throws ProtocolException {

        // Columns absent from the metadata are skipped without error.
        if (!columns.hasColumn(node.getName())) return;

        ColumnInfo column = columns.getColumn(node.getName());

        // static check invoked through a typed null reference
        if (((SharepointAuth.ExcludedFields) null).isExcludedFor(ast.getTableName(), resolveColumnName(column.getTypeName(), columns)) &&
                siteType == SiteType.ON_PREM) return;

        // Excluded fields are dropped above only on on-premises sites. A wildcard-select column is
        // taken off the wildcard exclusion list by its resolved name and routed through
        // appendSelectColumn, which adds the shared "*"; other columns use the base handling.
        if (StringUtils.toBoolean(column.getValue("other:includedinwildcardselect"), false)) {
            String colName = resolveColumnName(node.getName(), columns);
            wildcardExclusions.remove(colName);
            appendSelectColumn(column, colName, select, keys);
        } else {
            super.appendPropertyColumn(ast, node, keys, wildcardExclusions, select);
        }

    }

    /**
     * Sets keyColumn, so getKeyColumn is meaningful only after this runs; it throws if a list's
     * required parameters are missing.
     */
    public String buildQuery(Feature statement, String sortExpression) throws ProtocolException {
        List<FilterEntry> filterValues = collectFilters(statement);
        String[] tables = getTableHrefs(currentList);

        HashMap<String, String> paramMap = new HashMap();
        for (FilterEntry filter : filterValues) {
            // Keys are lower-cased so validateRequiredKeys and resolveKeyColumn can test fixed
            // names such as "itemid" whatever case the column uses; a later filter for the same
            // key overwrites an earlier one.
            paramMap.put(StringUtils.toLower(filter.key), filter.value);
        }

        validateRequiredKeys(paramMap);

        keyColumn = resolveKeyColumn(paramMap);
        return sortExpression + ConnectionParser.buildPathSuffix(filterValues, tables, true, true, true, true);
    }

    /**
     * Gives "id" for RoleAssignmentMember or RoleDefinitionBindings when a principal id is
     * supplied, and for Comments or Users when an id is supplied. Every other case, including
     * those lists without the parameter, gives "entityhref".
     */
    private String resolveKeyColumn(HashMap<String, String> paramMap) {
        String listName = currentList.getName();
        if ((StringUtils.contains(new String[]{"RoleAssignmentMember", "RoleDefinitionBindings"}, listName) && paramMap.containsKey("principalid")) ||
                (StringUtils.contains(new String[]{"Comments", "Users"}, listName) && paramMap.containsKey("id"))) {
            return "id";
        } else {
            return "entityhref";
        }
    }

    /**
     * For navigation lists, an item id requires a list, and Attachments and Comments also require
     * an item id. So Comments with a list but no item id fails as missing, while RoleAssignments
     * with neither passes. ListItems always needs a list.
     */
    private void validateRequiredKeys(HashMap<String, String> paramMap) throws ProtocolException {
        String listName = currentList.getName();
        if (StringUtils.contains(expandableNavigations, listName)) {
            if (paramMap.containsKey("itemid")) {
                if (!paramMap.containsKey("list")) {
                    throw ErrorMessages.invalidParameter("ListName must be specified along with the ItemId to return {0} data.", listName);
                }
            } else if(StringUtils.contains(new String[]{"Attachments", "Comments"}, listName)) {
                throw ErrorMessages.missingParameter("Both a List and an ItemId must be specified to return {0} data.", listName);
            }
        } else if (StringUtils.areEqual("ListItems", listName) && !paramMap.containsKey("list")) {
            throw ErrorMessages.missingParameter("A List must be specified to return {0} data.", listName);
        }
    }

    /**
     * Splits the list's TableHref property on semicolons into its href templates.
     */
    public static String[] getTableHrefs(ListMetadata currentListInfo) {
        return StringUtils.split(currentListInfo.getProperty("other:TableHref"), true, ';');
    }

    /**
     * Only metadata columns flagged as path parameters that also allow filtering contribute. A
     * column not in the metadata contributes when the list's TableHref names it in braces,
     * compared ignoring case. Single quotes are doubled, so O'Brien becomes O''Brien, and a column
     * with no value found adds nothing.
     */
    public List<FilterEntry> collectFilters(Feature statement) throws ProtocolException {
        List<FilterEntry> result = new ArrayList<FilterEntry>();
        List<QueryElement> variables = new ArrayList<QueryElement>();

        FunctionNames.collectColumns(statement.getWhereClause(), variables);

        for (QueryElement variable : variables) {

            if (columns.hasColumn(variable.getName())) {
                ColumnInfo variableColumn = columns.getColumn(variable.getName());
                boolean isPathParam = StringUtils.parseBoolean(variableColumn.getValue("other:ispathparameter"), false);
                boolean supportsFilter = StringUtils.parseBoolean(variableColumn.getValue("other:supportsfilter"), true);
                if (isPathParam && supportsFilter) {
                    // The value is found by the column's type name, which also becomes the entry's
                    // key.
                    String val = ConnectionParser.findValue((Expression) statement.getWhereClause(), variableColumn.getTypeName());

                    if (val != null)
                        result.add(new FilterEntry(variableColumn.getTypeName(), StringUtils.replace(val, "'", "''")));
                }
            } else if (currentList != null && StringUtils.containsIgnoreCase(StringUtils.defaultString(currentList.getProperty("other:TableHref"), ""), "{" + variable.getName() + "}", true)) {
                // an input of a view that its url names ({List}) but its known columns do not
                String val = ConnectionParser.findValue((Expression) statement.getWhereClause(), variable.getName());
                if (val != null)
                    result.add(new FilterEntry(variable.getName(), StringUtils.replace(val, "'", "''")));
            }

        }

        return result;
    }

    public String getKeyColumn() {
        return keyColumn;
    }

    /**
     * Only the two exact site strings are recognized; any other text resets the type to UNKNOWN.
     */
    public void setSiteType(String siteType) {
        if (StringUtils.areEqual(siteType, "Sharepoint Online")) {
            this.siteType = SiteType.ONLINE;
        } else if (StringUtils.areEqual(siteType, "Sharepoint OnPremise")) {
            this.siteType = SiteType.ON_PREM;
        } else {
            this.siteType = SiteType.UNKNOWN;
        }
    }

    enum SiteType {
        ON_PREM,
        ONLINE,
        UNKNOWN,
    }
}

package RenvaNo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Builds SharePoint view XML for aggregation operations.
 *
 * <pre>
 *   &lt;View Scope="RecursiveAll"&gt;
 *     &lt;Aggregations Value="On"&gt;
 *       &lt;FieldRef Name="InternalField" Type="SUM" /&gt;
 *       &lt;FieldRef Name="InternalField" Type="COUNT" /&gt;
 *     &lt;/Aggregations&gt;
 *     &lt;ViewFields&gt;
 *       &lt;FieldRef Name="InternalField" /&gt;
 *     &lt;/ViewFields&gt;
 *     &lt;RowLimit&gt;1&lt;/RowLimit&gt;
 *   &lt;/View&gt;
 * </pre>
 */
public class AggregationViewBuilder {
    private static final String[] AGGREGATE_NAMES = new String[] {
            "SUM", "AVG", "COUNT", "MIN", "MAX", "STDEV", "VAR"
    };

    /**
     * A single aggregate field specification: internal column name + aggregate type.
     */
    public static class AggregateField {
        private final String fieldRef;
        private final String aggType;

        /**
         * Constructor.
         *
         * @param fieldRef the internal field reference
         * @param aggType the aggregate type (COUNT, SUM, AVG, etc.)
         */
        public AggregateField(String fieldRef, String aggType) {
            this.fieldRef = fieldRef;
            this.aggType = aggType;
        }

        /** @return the internal field reference */
        public String getName() {
            return fieldRef;
        }

        /** @return the aggregate type (COUNT, SUM, AVG, etc.) */
        public String getType() {
            return aggType;
        }
    }

    private final List<AggregateField> aggregates = new ArrayList<AggregateField>();

    /**
     * Keyed by aliasKey(internal field, upper-cased function). A second column with the same field
     * and function replaces the earlier alias.
     */
    private final Hashtable<String, String> aliases = new Hashtable<String, String>();

    /**
     * Default constructor.
     */
    public AggregationViewBuilder() {
    }

    /**
     * Creates an AggregationViewBuilder from a parsed query block.
     * Walks the SELECT column list looking for recognized aggregate
     * function calls. Returns an empty builder if any other column is found
     * or an aggregate argument cannot be resolved.
     *
     * @param query the parsed query block
     * @param context the schema context for column name resolution
     * @return the configured builder, or an empty builder for non-applicable queries
     * @throws ServiceException if table metadata lookup fails
     */
    public static AggregationViewBuilder fromQueryBlock(Feature query, SchemaContext context)
            throws ServiceException {
        AggregationViewBuilder builder = new AggregationViewBuilder();
        // A null query yields an empty builder, so hasAggregates() is false.
        if (query == null) {
            return builder;
        }

        for (NamedSchemaElement col : query.getColumns()) {
            // All or nothing: any non-aggregate column, or an argument that cannot be resolved,
            // discards everything collected and returns a fresh empty builder. An empty column
            // list also yields an empty builder.
            if (col instanceof ExpressionColumn && isAggregateName(col.getName())) {
                ExpressionColumn fc = (ExpressionColumn) col;
                // Upper-cased so the Type attribute and the alias key read, for example, SUM
                // whatever case the SQL used. This matches the upper-case names in isAggregatable.
                String funcName = StringUtils.toUpperCase(fc.getName());
                String residual = resolveFieldName(fc, context);
                if (residual == null) {
                    return new AggregationViewBuilder();
                }
                builder.addAggregate(residual, funcName);
                if (!StringUtils.isEmpty(fc.getAlias())) {
                    // The key uses the resolved internal name, so the alias is found under, for
                    // example, "Amount.SUM" rather than under the SQL column name.
                    String key = aliasKey(residual, funcName);
                    builder.aliases.put(key, fc.getAlias());
                }
            } else {
                return new AggregationViewBuilder();
            }
        }

        return builder;
    }

    /**
     * Resolves the internal field name argument for an aggregate function call.
     *
     * @param fc the function call
     * @param context the schema context
     * @return the resolved field name, or null if not resolvable
     * @throws ServiceException if table metadata lookup fails
     */
    private static String resolveFieldName(ExpressionColumn fc, SchemaContext context)
            throws ServiceException {
        CloneableList args = fc.getArguments();
        // An aggregate without arguments resolves to null, which rejects the whole query in
        // fromQueryBlock.
        if (args == null || args.size() == 0) {
            return null;
        }
        Expression arg = (Expression) args.get(0);

        String internalName = null;
        // An IdExpression resolves only when the context has an "ID" column. Any argument kind
        // other than IdExpression or ColumnNode yields null.
        if (arg instanceof IdExpression) {
            if (context.hasColumn("ID")) {
                internalName = resolveInternalName("ID", context);
            }
        } else if (arg instanceof ColumnNode) {
            ColumnNode cn = (ColumnNode) arg;
            internalName = resolveInternalName(cn.getColumnName(), context);
        }

        return internalName;
    }

    /**
     * Resolves an external column name to its internal field name via metadata.
     *
     * @param externalName the external column name
     * @param context the schema context
     * @return the internal SharePoint field name, or the external name if none is set
     * @throws ServiceException if metadata lookup fails
     */
    private static String resolveInternalName(String externalName, SchemaContext context)
            throws ServiceException {
        String internalName = context.getColumn(externalName).getProperty("other:internalcolumnname");
        // An empty internalcolumnname property falls back to the external name unchanged.
        if (!StringUtils.isEmpty(internalName)) {
            externalName = internalName;
        }
        return externalName;
    }

    /**
     * Adds an aggregate field specification.
     *
     * @param fieldRef the internal field reference
     * @param aggType the aggregate type (COUNT, SUM, AVG, etc.)
     * @return this builder for chaining
     */
    public AggregationViewBuilder addAggregate(String fieldRef, String aggType) {
        aggregates.add(new AggregateField(fieldRef, aggType));
        return this;
    }

    /**
     * Returns true if any aggregates were configured.
     *
     * @return true if aggregates present
     */
    public boolean hasAggregates() {
        return !aggregates.isEmpty();
    }

    /**
     * Generates the view XML with aggregations, view fields, and row limit.
     *
     * @return the generated view XML
     * @throws ServiceException if XML generation fails
     */
    public String toXml() throws ServiceException {
        XmlRequestBuilder vb = new XmlRequestBuilder();
        vb.setIndent(false);
        vb.set("/View@Scope", "RecursiveAll");
        vb.set("/View/Aggregations@Value", "On");
        // FieldRef positions follow insertion order. A field aggregated twice appears twice, once
        // with each Type.
        for (int i = 0; i < aggregates.size(); i++) {
            AggregateField af = aggregates.get(i);
            String base = "/View/Aggregations/FieldRef[" + i + "]";
            vb.set(base + "@Name", af.getName());
            vb.set(base + "@Type", af.getType());
        }
        int idx = 0;
        // Every aggregated field is also listed as a view field, duplicates included, in the same
        // order.
        for (AggregateField af : aggregates) {
            vb.set("/View/ViewFields/FieldRef[" + idx++ + "]@Name", af.getName());
        }
        // Only one row is requested.
        vb.set("/View/RowLimit", "1");
        return vb.toString();
    }

    /**
     * Returns the alias map, keyed by {@link #aliasKey}, with the SQL alias as value.
     * The map is populated during {@link #fromQueryBlock}.
     *
     * @return the key-to-alias map (may be empty, never null)
     */
    public Hashtable<String, String> getAliases() {
        return aliases;
    }

    /**
     * Determines whether a SQL aggregate function is valid for the given field type.
     *
     * @param function the aggregate function name
     * @param columnType the SQL type constant from {@link Types}
     * @return true if the function is valid for the given field type
     */
    public static boolean isAggregatable(String function, int columnType) {
        if (StringUtils.isEmpty(function)) {
            return false;
        }
        // COUNT is allowed for every column type.
        if (StringUtils.isEqual(function, "COUNT")) {
            return true;
        }
        boolean isNumeric = (columnType == Types.INTEGER
                || columnType == Types.BIGINT
                || columnType == Types.SMALLINT
                || columnType == Types.TINYINT
                || columnType == Types.FLOAT
                || columnType == Types.DOUBLE
                || columnType == Types.DECIMAL
                || columnType == Types.NUMERIC);
        if (StringUtils.contains(new String[]
                {"SUM", "STDEV", "VAR"}, function)) {
            return isNumeric;
        }
        // DATE and TIMESTAMP are accepted only by AVG, MAX and MIN. Any function name not listed
        // here gives false.
        boolean isDate = (columnType == Types.DATE
                || columnType == Types.TIMESTAMP);
        if (StringUtils.contains(new String[]
                {"AVG", "MAX", "MIN"}, function)) {
            return isNumeric || isDate;
        }
        return false;
    }

    /**
     * Checks whether a function name is a recognized aggregate function.
     *
     * @param functionName the function name to check
     * @return true if this is a recognized aggregate function name
     */
    public static boolean isAggregateName(String functionName) {
        if (StringUtils.isEmpty(functionName)) {
            return false;
        }
        return StringUtils.isOneOf(functionName, AGGREGATE_NAMES, true);
    }

    /**
     * Builds an alias key for the alias map.
     * Key format is {field}.{type} without any suffix.
     *
     * @param fieldRef the internal field name
     * @param aggType the SQL aggregate function name
     * @return the key string
     */
    public static String aliasKey(String fieldRef, String aggType) {
        return buildKey(fieldRef, aggType, false);
    }

    /**
     * Builds an alias key string from a field reference and an aggregate type.
     *
     * @param fieldRef the internal field name
     * @param aggType the SQL aggregate function name
     * @param isSpDefinition whether to append the ".agg" suffix
     * @return the key string, e.g. "Amount.SUM" or "Amount.SUM.agg"
     */
    public static String buildKey(String fieldRef, String aggType, boolean isSpDefinition) {
        // A null fieldRef yields "null" in the key. For example, buildKey(null, "SUM", false)
        // gives "null.SUM".
        String key = "";
        key += fieldRef + "." + aggType;
        if (isSpDefinition) {
            key += ".agg";
        }
        return key;
    }
}

/*
 * Specializes BaseDatabase for this driver by normalizing catalog, schema and table names through
 * normalizeIdentifier before delegating metadata lookups. It also builds temp tables that are
 * later merged into real tables. createTempTable reads the original table's columns to create the
 * temp table, and mergeTempTable reads the temp table's columns before handing both tables to
 * TableMerger. Provider name and identifier-case flags come from connection properties read with
 * getProperty, and state changes from applyFlag are pushed to stateListener.
 */
package RenvaNo;

import java.sql.ResultSet;
import java.util.HashMap;

public class SharePointDatabase extends BaseDatabase {
    public SharePointDatabase(SharePointContext info) {
        super(info);
    }

    @Override
    protected void applyFlag(boolean value) throws Exception {
        // The base class updates state first, so the listener sees the value after the change.
        super.applyFlag(value);
        stateListener.update(state);
    }

    @Override
    public CatalogInfo[] getCatalogs2() throws Exception {
        // ensureConnected runs before the JDBC DatabaseMetaData call so that connection is usable.
        // The rows are read through ResultSetWrapper into CatalogInfo entries.
        ensureConnected();
        log(5, "Invoking getCatalogs()", new Object[0]);
        ResultSet rs = connection.getMetaData().getCatalogs();
        ResultSetWrapper rsw = new ResultSetWrapper(rs);
        return readCatalogs(rsw);
    }

    @Override
    public SchemaInfo[] getSchemas2(String catalog) throws Exception {
        ensureConnected();
        String catalog2 = normalizeIdentifier(catalog);
        log(5, "Invoking getSchemas({0})", new Object[]{catalog2});
        // A null schema pattern asks JDBC for all schemas of the normalized catalog, and the same
        // normalized catalog is passed on to readSchemas.
        ResultSet rs = connection.getMetaData().getSchemas(catalog2, null);
        ResultSetWrapper rsw = new ResultSetWrapper(rs);
        return readSchemas(rsw, catalog2);
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        // Catalog, schema and table are normalized, while the column argument is passed through
        // unchanged.
        return super.getColumns(normalizeIdentifier(catalog), normalizeIdentifier(schema), normalizeIdentifier(table), column);
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception {
        return super.getForeignKeys(normalizeIdentifier(catalog), normalizeIdentifier(schema), normalizeIdentifier(table));
    }

    @Override
    public TablePrivilegeInfo[] getTablePrivileges(String catalog, String schema, String table) throws Exception {
        return super.getTablePrivileges(normalizeIdentifier(catalog), normalizeIdentifier(schema), normalizeIdentifier(table));
    }

    @Override
    public ColumnAlteration alterColumnType(ColumnDefinition columnDef, Principal alterTable, ColumnTypeOptions options) throws Exception {
        // The options are copied so that clearing a flag below never alters the caller's object.
        ColumnTypeOptions options2 = options.copy();
        if (options2.hasMode(1) && options2.hasFlag(32)) {
            ColumnTypeOptions columnTypeOptions = options2;
            // -33 is the bitwise complement of 32, so this clears only the 32 bit and keeps the
            // other flags. A warning is logged instead of failing the request.
            columnTypeOptions.flags &= -33;
            logWarning(2, MessageCode.COLUMN_TYPE_ALTERATION.getCode(getDriverContext()), "The column data type alteration is disabled.", new Object[0]);
        }
        return super.alterColumnType(columnDef, alterTable, options2);
    }

    @Override
    public Principal createTempTable(Principal originalTable, Principal tempTableName, boolean forBulkInsert, ColumnTypeOptions alterOptions) throws Exception {
        String origTableName = tempTableName.getName();
        // Parentheses become underscores before normalization, e.g. "Orders(1)" becomes
        // "Orders_1_", so the temp table gets a name without parentheses.
        String origTableName2 = stripParentheses(origTableName);
        String tempTableName2 = normalizeIdentifier(origTableName2);
        Principal tempTable = Principal.builder(normalizeIdentifier(tempTableName.getCatalog()), normalizeIdentifier(tempTableName.getSchema()), tempTableName2).build();
        // For bulk inserts, any leftover table with the same name is dropped first. A failed drop
        // is only logged, and creation is still attempted.
        if (forBulkInsert) {
            String tempTableName3 = quoteTableName(tempTable);
            String sql = StringUtils.format("DROP TABLE IF EXISTS {0}", tempTableName3);
            SqlStatement statement = new SqlStatement(sql, null, SqlDialect.UNKNOWN);
            try {
                executeStatement(new ResultHolder(statement, 1), null, 0);
            } catch (Exception ex) {
                log(2, "Unable to drop the temp table[{0}], error: {1}", new Object[]{tempTableName3, StringUtils.getMessage(ex)});
            }
        }
        try {
            // Both tables must have names. This exception and any failure below are rewrapped into
            // a DriverException naming the temp table.
            if (originalTable == null || StringUtils.isNullOrEmpty(originalTable.getName()) || tempTable == null || StringUtils.isNullOrEmpty(tempTable.getName())) {
                throw new Exception("Lack of the original table name or temp table name.");
            }
            // The original table's columns define the temp table's layout. An empty result is
            // treated as an error rather than creating a table with no columns.
            ColumnInfo[] remoteColumns = getColumns(originalTable.getCatalog(), originalTable.getSchema(), originalTable.getName(), (String) null);
            if (remoteColumns == null || remoteColumns.length < 1) {
                throw new Exception("Lack of the column information.");
            }
            TableMerger.createTable(this, tempTable, remoteColumns, null, null, alterOptions);
            return tempTable;
        } catch (Exception ex2) {
            throw DriverException.create(getProviderName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[]{tempTable == null ? "" : tempTable.getFullName(), StringUtils.getMessage(ex2)});
        }
    }

    @Override
    public void mergeTempTable(Principal tempTable, Principal realTable, ColumnTypeOptions alterOptions) throws Exception {
        // Missing names fail early with UNKNOWN placeholders, since no full name can be formed.
        if (tempTable == null || StringUtils.isNullOrEmpty(tempTable.getName()) || realTable == null || StringUtils.isNullOrEmpty(realTable.getName())) {
            throw DriverException.create(getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[]{"UNKNOWN", "UNKNOWN", "Both the source table name and the temp table name are required."});
        }
        ColumnInfo[] flowExtensionColumns = null;
        Exception exSourceTableSchema = null;
        String origTableName = realTable.getName();
        String origTableName2 = normalizeIdentifier(origTableName);
        Principal realTable2 = Principal.builder(normalizeIdentifier(realTable.getCatalog()), normalizeIdentifier(realTable.getSchema()), origTableName2).build();
        // The temp table's columns drive the merge. Both the catch and the finally raise the same
        // DriverException when no columns came back, so the merge continues only with a non-empty
        // column list. The lookup's own message is reported when there was one.
        try {
            flowExtensionColumns = getColumns(tempTable.getCatalog(), tempTable.getSchema(), tempTable.getName(), (String) null);
        } catch (Exception ex) {
            exSourceTableSchema = ex;
            if (flowExtensionColumns == null || flowExtensionColumns.length == 0) {
                throw DriverException.create(getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[]{tempTable.getFullName(), quoteTableName(realTable2), exSourceTableSchema != null ? StringUtils.getMessage(exSourceTableSchema) : "Failed to retrieve the source table schema"});
            }
        } finally {
            if (flowExtensionColumns == null || flowExtensionColumns.length == 0) {
                throw DriverException.create(getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[]{tempTable.getFullName(), quoteTableName(realTable2), exSourceTableSchema != null ? StringUtils.getMessage(exSourceTableSchema) : "Failed to retrieve the source table schema"});
            }
        }
        try {
            // The real table is passed in normalized form, and merge errors are rewrapped with
            // both table names.
            TableMerger.mergeTable(this, tempTable, flowExtensionColumns, realTable2, alterOptions);
        } catch (Exception ex2) {
            throw DriverException.create(getProviderName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[]{tempTable.getFullName(), quoteTableName(realTable2), StringUtils.getMessage(ex2)});
        }
    }

    @Override
    public String getProviderName() {
        // A providername connection property overrides the fixed name "SQLStandardDriver".
        String name = getProperty("providername");
        if (!StringUtils.isNullOrEmpty(name)) {
            return name;
        }
        return "SQLStandardDriver";
    }

    @Override
    protected IdentifierFilter resolveIdentifierFilter(String catalog, String schema, HashMap<String, String> tables) throws Exception {
        // Only the catalog is used for the filter; the schema and tables arguments are ignored.
        return IdentifierFilter.of(catalog);
    }

    @Override
    protected TypeMapper getTypeMapper() {
        return null;
    }

    @Override
    protected String getDefaultSchemaName(HashMap<String, String> params) throws Exception {
        return null;
    }

    @Override
    public DatabaseInfo getDatabaseInfo() throws Exception {
        // The base info is copied before the two case flags are set, so the base object is not
        // changed. false is passed to parseBoolean as the default for each property.
        DatabaseInfo data = super.getDatabaseInfo().copy();
        String s1 = getProperty("storeslowercaseidentifiers");
        String s2 = getProperty("storesuppercaseidentifiers");
        data.setStoresLowerCaseIdentifiers(StringUtils.parseBoolean(s1, false));
        data.setStoresUpperCaseIdentifiers(StringUtils.parseBoolean(s2, false));
        return data;
    }

    // Replaces '(' and ')' with '_' so the name can be used as a table name.
    private String stripParentheses(String value) {
        // Null or empty names are returned as is, so later null or empty checks on the name still
        // apply.
        if (StringUtils.isNullOrEmpty(value)) {
            return value;
        }
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (i < value.length()) {
            char ch = value.charAt(i);
            if (ch == '(' || ch == ')') {
                builder.append('_');
            } else {
                builder.append(ch);
            }
            i++;
        }
        return builder.toString();
    }
}

package RenvaNo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The schema of a remoting INFORMATION_SCHEMA connection: its own system views (load) plus what the delegate schema, if any, holds.
class SchemaReader extends DelegatingDatabase {
    public static final String SCHEMA = "INFORMATION_SCHEMA";
    // system views and their columns
    static final Map<String, String[]> VIEWS = new LinkedHashMap<String, String[]>();

    static {
        VIEWS.put("SCHEMATA", new String[] { "CATALOG_NAME", "SCHEMA_NAME", "DEFAULT_CHARACTER_SET_NAME", "DEFAULT_COLLATION_NAME", "SQL_PATH" });
        VIEWS.put("TABLES", new String[] { "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "TABLE_TYPE", "ENGINE", "TABLE_COMMENT" });
        VIEWS.put("COLUMNS", new String[] { "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "ORDINAL_POSITION", "COLUMN_DEFAULT",
                "IS_NULLABLE", "DATA_TYPE", "CHARACTER_MAXIMUM_LENGTH", "NUMERIC_PRECISION", "NUMERIC_SCALE", "COLUMN_KEY", "EXTRA", "COLUMN_COMMENT", "COLUMN_TYPE", "DATETIME_PRECISION", "CHARACTER_OCTET_LENGTH" });
        VIEWS.put("ROUTINES", new String[] { "SPECIFIC_NAME", "ROUTINE_CATALOG", "ROUTINE_SCHEMA", "ROUTINE_NAME", "ROUTINE_TYPE", "ROUTINE_DEFINITION", "ROUTINE_COMMENT" });
        VIEWS.put("PARAMETERS", new String[] { "SPECIFIC_CATALOG", "SPECIFIC_SCHEMA", "SPECIFIC_NAME", "ORDINAL_POSITION", "PARAMETER_MODE", "PARAMETER_NAME", "DATA_TYPE",
                "CHARACTER_MAXIMUM_LENGTH", "CHARACTER_OCTET_LENGTH", "NUMERIC_PRECISION", "NUMERIC_SCALE", "DATETIME_PRECISION", "CHARACTER_SET_NAME", "COLLATION_NAME", "DTD_IDENTIFIER", "ROUTINE_TYPE" });
    }

    private final List<TableInfo> tables = new ArrayList<TableInfo>();

    public SchemaReader(SharePointContext owner, SchemaConnection delegate) {
        super(owner, delegate);
    }

    // registers the system views
    public void load() {
        tables.clear();
        for (String name : VIEWS.keySet())
            tables.add(new TableInfo("def", SCHEMA, name, "SYSTEM VIEW"));
    }

    public static ColumnDefinition[] columnsOf(String view) {
        String[] names = VIEWS.get(view.toUpperCase());
        if (names == null)
            return null;
        ColumnDefinition[] columns = new ColumnDefinition[names.length];
        for (int i = 0; i < names.length; i++)
            columns[i] = new ColumnDefinition(names[i], names[i]);
        return columns;
    }

    // system views match a type filter containing TABLE, VIEW or SYSTEM VIEW
    @Override
    public TableInfo[] getTables(String catalog, String schema, String tableName, String[] types) throws Exception {
        List<TableInfo> result = new ArrayList<TableInfo>();
        if (schema == null || SCHEMA.equalsIgnoreCase(schema))
            for (TableInfo t : tables)
                if (tableName == null || tableName.equalsIgnoreCase(t.getName()))
                    result.add(t);
        for (TableInfo t : super.getTables(catalog, schema, tableName, types))
            result.add(t);
        return result.toArray(new TableInfo[0]);
    }

    @Override
    public ColumnDefinition[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        ColumnDefinition[] own = table == null || (schema != null && !SCHEMA.equalsIgnoreCase(schema)) ? null : columnsOf(table);
        return own != null ? own : super.getColumns(catalog, schema, table, column);
    }
}

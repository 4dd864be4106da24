package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// The metadata of a remoting session's INFORMATION_SCHEMA: the data source's databases and their tables, columns and routines
// (tables cached by name); the session's id and log serve the system lists built from it.
class MetadataSession implements MetadataProvider {
    private final SharePointContext connection;
    private final DataSourceInfo dataSource;
    private final Hashtable<String, TableInfo> tableCache;
    private final String sessionId;
    private final TraceLog logger;
    private SchemaReader schemaReader;

    public MetadataSession(SharePointContext connection, DataSourceInfo dataSource, ConnectionRegistry registry, Hashtable<String, TableInfo> tableCache, String sessionId, TraceLog logger) {
        this.connection = connection;
        this.dataSource = dataSource;
        this.tableCache = tableCache;
        this.sessionId = sessionId;
        this.logger = logger;
    }

    public void setSchemaReader(SchemaReader schemaReader) {
        this.schemaReader = schemaReader;
    }

    public DataSourceInfo getDataSource() {
        return dataSource;
    }

    public String getSessionId() {
        return sessionId;
    }

    public TraceLog getLogger() {
        return logger;
    }

    // tables of every database (catalog/schema: a database name filter), views included
    @Override
    public TableInfo[] getTables(String catalog, String schema, String tableName) throws Exception {
        return list(catalog != null ? catalog : schema, tableName, false);
    }

    @Override
    public TableInfo[] getViews(String catalog, String schema, String tableName) throws Exception {
        return list(catalog != null ? catalog : schema, tableName, true);
    }

    private TableInfo[] list(String database, String tableName, boolean views) throws Exception {
        List<TableInfo> result = new ArrayList<TableInfo>();
        for (DatabaseEntry db : dataSource.databases) {
            if (database != null && !database.equalsIgnoreCase(db.name))
                continue;
            TableInfo[] tables;
            try {
                tables = views ? db.metadata.getViews(null, null, tableName) : db.metadata.getTables(null, null, tableName);
            } catch (Exception e) {
                if (logger != null)
                    logger.log(0, sessionId, StringUtils.errorText(e));
                continue;
            }
            for (TableInfo t : tables) {
                TableInfo entry = new TableInfo(db.name, db.name, t.getName(), t.getType());
                tableCache.put((db.name + "." + t.getName()).toLowerCase(), entry);
                result.add(entry);
            }
        }
        if (schemaReader != null && database == null && tableName == null && !views)
            for (TableInfo t : schemaReader.getTables(null, null, null, new String[] { views ? "VIEW" : "TABLE" }))
                result.add(t);
        return result.toArray(new TableInfo[0]);
    }

    // columns of table: looked for in the database that has it (catalog/schema when given)
    @Override
    public ColumnDefinition[] getColumns(String catalog, String schema, String tableName) throws Exception {
        String database = catalog != null ? catalog : schema;
        for (DatabaseEntry db : dataSource.databases) {
            if (database != null && !database.equalsIgnoreCase(db.name))
                continue;
            ColumnDefinition[] columns = db.metadata.getColumns(null, null, tableName);
            if (columns != null && columns.length > 0)
                return columns;
        }
        return schemaReader != null ? schemaReader.getColumns(catalog, schema, tableName, null) : new ColumnDefinition[0];
    }

    @Override
    public TablePrivilegeInfo[] getFunctions(String catalog, String schema, String tableName) throws Exception {
        return new TablePrivilegeInfo[0];
    }

    @Override
    public String getCatalog() {
        return "def";
    }

    @Override
    public String getSchema() {
        return "INFORMATION_SCHEMA";
    }
}

package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// The connection INFORMATION_SCHEMA queries of a remoting session run on: the SQL engine over the system views, whose rows
// come from the session's metadata (its databases, their tables and columns).
class TransportConnection extends ClientConnection {
    private MetadataProvider metadataProvider;

    public TransportConnection(String product) {
        super(product, new Hashtable<String, String>(), new AttributeMap());
    }

    public void setMetadataProvider(MetadataProvider provider) {
        this.metadataProvider = provider;
    }

    public MetadataProvider getMetadataProvider() {
        return metadataProvider;
    }

    // checks the connection now unless TransportConnectOnOpen is false
    public void initialize() throws Exception {
        if (!"FALSE".equalsIgnoreCase(getProperty("TransportConnectOnOpen")))
            testConnection();
    }

    // the schema connection of the system views
    public SchemaConnection createSchemaConnection() {
        SchemaReader reader = new SchemaReader(this, null) {
            @Override
            public SiteContext createResultSet(ResultHolder command) {
                return new QueryContext(TransportConnection.this, command);
            }

            @Override
            public RowReader createReader(SiteContext context) {
                return (RowReader) TransportConnection.this.execute(context.getSettings().getCommand().getStatement());
            }
        };
        reader.load();
        return reader;
    }

    @Override
    public void testConnection() throws Exception {
        if (metadataProvider == null)
            throw ErrorFactory.create("The connection has no metadata provider.");
    }

    // runs a query with the SQL engine; its tables are the system views
    @Override
    public QueryResult execute(Node node) {
        DataConnection views = new DataConnection(null) {
            public RowReader read(Principal table, ExecutionPlan plan) throws Exception {
                ColumnDefinition[] columns = SchemaReader.columnsOf(table.getName());
                if (columns == null)
                    return super.read(table, plan);
                return new MemoryTable(columns, rows(table.getName().toUpperCase()));
            }
        };
        try {
            return new ExecutionPlan(new ResultHolder(new QueryCommand(node), 0)).run(views);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
    }

    private List<Object[]> rows(String view) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        if (metadataProvider == null)
            return rows;
        if (view.equals("SCHEMATA")) {
            List<String> names = new ArrayList<String>();
            names.add(SchemaReader.SCHEMA);
            if (metadataProvider instanceof MetadataSession)
                for (DatabaseEntry db : ((MetadataSession) metadataProvider).getDataSource().databases)
                    names.add(db.name);
            for (String name : names)
                rows.add(new Object[] { "def", name, "utf8", "utf8_general_ci", null });
        } else if (view.equals("TABLES")) {
            for (TableInfo t : metadataProvider.getTables(null, null, null))
                rows.add(new Object[] { "def", t.getSchema(), t.getName(), "TABLE".equals(t.getType()) ? "BASE TABLE" : t.getType(), null, "" });
            for (TableInfo t : metadataProvider.getViews(null, null, null))
                rows.add(new Object[] { "def", t.getSchema(), t.getName(), "VIEW", null, "" });
        } else if (view.equals("COLUMNS")) {
            for (TableInfo t : metadataProvider.getTables(null, null, null)) {
                ColumnDefinition[] columns = metadataProvider.getColumns(t.getSchema(), null, t.getName());
                for (int i = 0; columns != null && i < columns.length; i++) {
                    ColumnDefinition c = columns[i];
                    String type = MySqlRemotingDaemon.typeName(c.getDataType(), c.getColumnSize()); // as SHOW COLUMNS names it, without its length
                    rows.add(new Object[] { "def", t.getSchema(), t.getName(), c.getColumnName(), i + 1, c.getDefaultValue(),
                            c.isRequired() ? "NO" : "YES", type.replaceAll("\\(.*", ""), type.matches("varchar.*|text") ? String.valueOf(c.getColumnSize()) : null, String.valueOf(c.getPrecision()),
                            String.valueOf(c.getScale()), c.isUnique() ? "PRI" : "", c.isAutoIncrement() ? "auto_increment" : "", c.getDescription(), type, type.startsWith("datetime") ? "0" : null, type.matches("varchar.*|text") ? String.valueOf(4L * c.getColumnSize()) : null });
                }
            }
        } else if (view.equals("ROUTINES")) {
            // a row per procedure of each database of the session (RoutinesInformationQuery), in the view's columns
            ColumnDefinition[] columns = SchemaReader.columnsOf(view);
            for (Object o : ((RowListResult) new RoutinesInformationQuery(new QueryContext(this, null), null).run()).getRows()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++)
                    row[i] = ((PropertyBag) o).get(columns[i].getColumnName());
                rows.add(row);
            }
        } else if (view.equals("PARAMETERS") && metadataProvider instanceof MetadataSession) {
            // a row per input of each procedure of each database of the session (the driver's getProcedureColumns), typed as COLUMNS types
            for (SchemaEntry db : ((MetadataSession) metadataProvider).getDataSource().schemas)
                for (LocalizedStringSet procedure : db.metadata.getProcedures(null, null)) {
                    TablePrivilegeInfo[] inputs = db.metadata.getProcedureParameters(null, null, procedure.getPath());
                    for (int i = 0; i < inputs.length; i++) {
                        String type = MySqlRemotingDaemon.typeName(java.sql.JDBCType.valueOf(inputs[i].getPrivilege()).getVendorTypeNumber(), 0);
                        rows.add(new Object[] { "def", db.name, procedure.getPath(), i + 1, "IN", inputs[i].getColumn(), type.replaceAll("\\(.*", ""),
                                null, null, null, null, null, null, null, type, "PROCEDURE" });
                    }
                }
        }
        return rows;
    }
}

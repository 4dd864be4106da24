package RenvaNo;

// The SharePoint database of a remoting session: its tables, columns and procedures from the driver connection's stack
// (ClientConnection.getMetadata()), its statements run by the driver.
class DriverSchemaProvider implements SchemaProvider {
    private final ClientConnection connection;

    public DriverSchemaProvider(ClientConnection connection) {
        this.connection = connection;
    }

    @Override
    public void open() throws Exception {
        connection.getMetadata().isConnected();
    }

    @Override
    public void close() throws Exception {
        connection.close();
    }

    // one connection: statements run on it whatever name they are routed by
    @Override
    public void bindSession(String name, ConnectionBase session) {
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String tableName) throws Exception {
        return connection.getMetadata().getTables(catalog, schema, tableName, new String[] { "TABLE" });
    }

    @Override
    public TableInfo[] getViews(String catalog, String schema, String tableName) throws Exception {
        return connection.getMetadata().getTables(catalog, schema, tableName, new String[] { "VIEW" });
    }

    @Override
    public ColumnDefinition[] getColumns(String catalog, String schema, String tableName) throws Exception {
        return connection.getMetadata().getColumns(catalog, schema, tableName, null);
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String tableName) throws Exception {
        return connection.getMetadata().getPrimaryKeys(catalog, schema, tableName);
    }

    @Override
    public LocalizedStringSet[] getProcedures(String catalog, String schema) throws Exception {
        return connection.getProcedureAttributes(catalog, schema, null);
    }

    // the procedure's inputs (name, and type as the privilege: ParamListBuilder's "IN name type")
    @Override
    public TablePrivilegeInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
        java.util.List<TablePrivilegeInfo> inputs = new java.util.ArrayList<TablePrivilegeInfo>();
        for (ProcedureColumnInfo p : connection.getMetadata().getProcedureColumns(catalog, schema, procedure))
            if (p.getKind() == java.sql.DatabaseMetaData.procedureColumnIn && p.getProcedure().equalsIgnoreCase(procedure))
                inputs.add(new TablePrivilegeInfo(catalog, schema, procedure, p.getName(), null, null, ObjectFilter.typeName(p.getDataType()), false));
        return inputs.toArray(new TablePrivilegeInfo[0]);
    }

    @Override
    public QueryResult executeQuery(QueryCommand query, QueryParameters parameters, int maxRows) throws Exception {
        return connection.execute(query.getStatement());
    }

    @Override
    public int executeUpdate(QueryCommand query, QueryParameters parameters) throws Exception {
        return connection.executeUpdate(query.getStatement());
    }

    @Override
    public QueryResult executeStatement(String statement, QueryParameters parameters) throws Exception {
        return executeQuery(QueryCommand.parse(statement), parameters, 0);
    }

    @Override
    public QueryCommand rewriteQuery(QueryCommand query, QueryParameters parameters) throws Exception {
        return query;
    }

    @Override
    public void setListener(CompiledExpression expression) {
        connection.addExpression(expression);
    }
}

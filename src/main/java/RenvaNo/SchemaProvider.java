package RenvaNo;

// A database a remoting session sees: its metadata (JDBC-like) and how its statements run.
interface SchemaProvider extends DatabaseConnection {
    // names the session's own connection (for statements routed by name)
    void bindSession(String name, ConnectionBase connection);

    TableInfo[] getTables(String catalog, String schema, String tableName) throws Exception;

    TableInfo[] getViews(String catalog, String schema, String tableName) throws Exception;

    ColumnDefinition[] getColumns(String catalog, String schema, String tableName) throws Exception;

    PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String tableName) throws Exception;

    LocalizedStringSet[] getProcedures(String catalog, String schema) throws Exception;

    // parameters of a procedure (name in getColumn, direction and type in getPrivilege); none when the database does not describe them
    default TablePrivilegeInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
        return new TablePrivilegeInfo[0];
    }

    default TablePrivilegeInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
        return getProcedureColumns(catalog, schema, procedure);
    }

    QueryResult executeQuery(QueryCommand query, QueryParameters parameters, int maxRows) throws Exception;

    int executeUpdate(QueryCommand query, QueryParameters parameters) throws Exception;

    QueryResult executeStatement(String statement, QueryParameters parameters) throws Exception;

    // the query as this database runs it
    QueryCommand rewriteQuery(QueryCommand query, QueryParameters parameters) throws Exception;

    void setListener(CompiledExpression expression);
}

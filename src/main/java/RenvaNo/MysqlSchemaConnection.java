/*
 * Exposes schema metadata as a queryable connection backed by a transport connection configured
 * for the MYSQL schema. The constructor wires a TransportConnection, a MetadataSession that shares
 * this object's table cache, a SchemaReader and a schema session, in a fixed order. Metadata calls
 * delegate to the SchemaReader. executeQuery runs DUAL queries directly; any other query passes
 * through a chain of planners and is then prepared and executed on the schema session.
 */
package RenvaNo;

import java.util.Hashtable;

final class MysqlSchemaConnection extends ConnectionBase implements SchemaProvider {
    private SchemaConnection schemaSession;
    private MetadataSession metadataSource;
    private SharePointContext sqlConnection;
    private final SchemaReader schemaReader;
    /**
     * The MetadataSession receives this same table, so both see the same cached entries.
     */
    private final Hashtable<String, TableInfo> tableCache =  new Hashtable<String, TableInfo>();
    private final TraceLog logger;
    /**
     * Receives the connections registered through bindSession.
     */
    private final ConnectionRegistry owner;
    private final String sessionId;

    public MysqlSchemaConnection(final DataSourceInfo dataSourceInfo, final ConnectionRegistry versionNegotiator, final String callerId, final TraceLog logger) throws Exception {
        // The superclass is given a provider name and a connection string naming
        // INFORMATION_SCHEMA.
        super("ProviderBase", "database=INFORMATION_SCHEMA");
        this.logger = logger;
        this.owner = versionNegotiator;
        this.sessionId = callerId;
        final TransportConnection transportConnection = new TransportConnection("MYSQL");
        this.sqlConnection = transportConnection;
        // The metadata session needs the transport connection, so it is created after it and
        // registered on it before initialize.
        this.metadataSource = new MetadataSession(this.sqlConnection, dataSourceInfo, versionNegotiator, this.tableCache, callerId, this.logger);
        transportConnection.setMetadataProvider(this.metadataSource);
        transportConnection.setProperty("schema", "MYSQL");
        transportConnection.setProperty("TransportConnectOnOpen", "FALSE");
        transportConnection.setProperty("IncludeDualTable", "TRUE");
        // Initialization comes after the metadata provider and properties are set, and before the
        // schema reader and schema session are built from the connection.
        transportConnection.initialize();
        this.schemaReader = new SchemaReader(this.sqlConnection, null);
        // The reader is handed back to the metadata session, linking the two in both directions.
        this.metadataSource.setSchemaReader(this.schemaReader);
        this.schemaSession = transportConnection.createSchemaConnection();
    }
    
    /**
     * Delegates to the owning registry under the given name.
     */
    @Override
    public void bindSession(final String name, final ConnectionBase dbConnection) {
        this.owner.registerConnection(name, dbConnection);
    }
    
    @Override
    public void open() throws Exception {
        this.schemaReader.load();
        this.schemaSession.commit();
    }
    
    @Override
    public void close() throws Exception {
    }
    
    @Override
    public TableInfo[] getTables(final String catalog, final String schema, final String tableName) throws Exception {
        // Tables and views use the same reader call and differ only in the table-type filter.
        return this.schemaReader.getTables(catalog, schema, tableName, new String[] { "TABLE" });
    }
    
    @Override
    public TableInfo[] getViews(final String catalog, final String schema, final String tableName) throws Exception {
        return this.schemaReader.getTables(catalog, schema, tableName, new String[] { "VIEW" });
    }
    
    @Override
    public ColumnDefinition[] getColumns(final String catalog, final String schema, final String tableName) throws Exception {
        // A null column-name filter is passed, so no single column is singled out.
        return this.schemaReader.getColumns(catalog, schema, tableName, (String)null);
    }
    
    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(final String catalog, final String schema, final String tableName) throws Exception {
        return this.schemaReader.getPrimaryKeys(catalog, schema, tableName);
    }
    
    @Override
    public LocalizedStringSet[] getProcedures(final String catalog, final String schema) throws Exception {
        return this.schemaReader.getProcedures(catalog, schema, null);
    }
    
    @Override
    public QueryResult executeQuery(final QueryCommand queryCommand, final QueryParameters parameters, final int maxRows) throws Exception {
        // A query from DUAL runs directly on the connection with a row count of 1, skipping
        // planning and the optimized-query log.
        if (StringUtils.equalsIgnoreCase("DUAL", queryCommand.getFromTable().getTableName())) {
            final DualTableQuery dualQuery = new DualTableQuery();
            dualQuery.setConnection((ClientConnection) this.sqlConnection);
            dualQuery.setCommand(queryCommand);
            dualQuery.setRowCount(1);
            dualQuery.run();
            return dualQuery.getResult();
        }
        // Each planner wraps the previous one, so QueryOptimizer is outermost and RootPlanner
        // innermost. optimize is called on the command, and that same command object is then
        // logged and prepared.
        final RootPlanner rootPlanner = new RootPlanner(null);
        final TransportPlanner transportPlanner = new TransportPlanner(rootPlanner, this.sqlConnection);
        final MetadataPlanner metadataPlanner = new MetadataPlanner(transportPlanner, this.metadataSource);
        final FilterPlanner filterPlanner = new FilterPlanner(metadataPlanner);
        final ProjectionPlanner projectionPlanner = new ProjectionPlanner(filterPlanner);
        final QueryPlanner planner = new QueryOptimizer(projectionPlanner);
        planner.setLog(this.logger);
        planner.setSessionId(this.sessionId);
        planner.optimize(queryCommand);
        // The optimized query is logged at level 2 only when a logger was supplied.
        if (this.logger != null) {
            this.logger.log(2, this.sessionId, "The optimized query [" + SqlFormatter.create().format(queryCommand.getStatement()) + "]");
        }
        // The prepared context is closed in finally, whether execute returns or throws.
        final SiteContext siteContext = this.schemaSession.prepare(new ResultHolder(queryCommand, 1));
        try {
            return this.schemaSession.execute(siteContext, parameters, maxRows);
        }
        finally {
            if (siteContext != null) {
                siteContext.close();
            }
        }
    }
    
    @Override
    public int executeUpdate(final QueryCommand queryCommand, final QueryParameters parameters) throws Exception {
        return 0;
    }
    
    @Override
    public QueryResult executeStatement(final String statement, final QueryParameters parameters) throws Exception {
        return null;
    }
    
    /**
     * Returns the command unchanged.
     */
    @Override
    public QueryCommand rewriteQuery(final QueryCommand queryCommand, final QueryParameters parameters) throws Exception {
        return queryCommand;
    }
    
    @Override
    public void setListener(final CompiledExpression expression) {
        // Registers the expression on the transport connection.
        this.sqlConnection.addExpression(expression);
    }
}

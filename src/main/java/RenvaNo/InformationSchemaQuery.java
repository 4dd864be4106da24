package RenvaNo;

// Base of a query over an INFORMATION_SCHEMA view: the query context, the view's columns, and the data source of the session
// (from the context's transport connection) with its log.
abstract class InformationSchemaQuery {
    protected final QueryContext queryContext;
    protected final ListDefinition[] fieldDefinitions;
    protected final TraceLog logger;
    protected final String logSource;
    private final MetadataSession session;

    protected InformationSchemaQuery(QueryContext context, ListDefinition[] fieldDefs) {
        this.queryContext = context;
        this.fieldDefinitions = fieldDefs;
        SharePointContext connection = context == null ? null : context.getConnection();
        MetadataProvider provider = connection instanceof TransportConnection ? ((TransportConnection) connection).getMetadataProvider() : null;
        this.session = provider instanceof MetadataSession ? (MetadataSession) provider : null;
        this.logger = session == null ? null : session.getLogger();
        this.logSource = session == null ? null : session.getSessionId();
    }

    // the databases the session sees (none without a remoting session)
    protected DataSourceInfo getCatalog() {
        return session == null ? new DataSourceInfo() : session.getDataSource();
    }

    public abstract QueryResult run() throws Exception;
}

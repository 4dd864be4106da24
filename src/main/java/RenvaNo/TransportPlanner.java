package RenvaNo;

// Planner stage that checks the query can run on the transport connection: only SELECTs read the system views.
class TransportPlanner extends QueryPlanner {
    private final SharePointContext connection;

    public TransportPlanner(QueryPlanner next, SharePointContext connection) {
        super(next);
        this.connection = connection;
    }

    @Override
    protected void plan(QueryCommand query) throws Exception {
        if (!query.isQuery())
            throw ErrorFactory.create("INFORMATION_SCHEMA is read-only: only SELECT statements can run on {0}.", connection.getUrl() == null ? "it" : connection.getUrl());
    }
}

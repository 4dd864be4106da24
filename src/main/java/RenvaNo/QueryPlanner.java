package RenvaNo;

// A stage of the INFORMATION_SCHEMA query planner chain: optimize lets each stage check or rewrite the query, then the next one.
abstract class QueryPlanner {
    private final QueryPlanner next;
    protected TraceLog log;
    protected String sessionId;

    protected QueryPlanner(QueryPlanner next) {
        this.next = next;
    }

    // the log and session reach every stage of the chain
    public void setLog(TraceLog log) {
        for (QueryPlanner p = this; p != null; p = p.next)
            p.log = log;
    }

    public void setSessionId(String sessionId) {
        for (QueryPlanner p = this; p != null; p = p.next)
            p.sessionId = sessionId;
    }

    public void optimize(QueryCommand query) throws Exception {
        plan(query);
        if (next != null)
            next.optimize(query);
    }

    // this stage's work on the query
    protected abstract void plan(QueryCommand query) throws Exception;

    protected void trace(String message) {
        if (log != null)
            log.log(2, sessionId, message);
    }
}

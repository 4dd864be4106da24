package RenvaNo;

// End of the planner chain: the query is ready to run.
class RootPlanner extends QueryPlanner {
    public RootPlanner(QueryPlanner next) {
        super(next);
    }

    @Override
    protected void plan(QueryCommand query) {
        trace("The query is planned.");
    }
}

package RenvaNo;

// Planner stage of the WHERE clause: the system views are filtered by the engine, so it only records that the query has one.
class FilterPlanner extends QueryPlanner {
    public FilterPlanner(QueryPlanner next) {
        super(next);
    }

    @Override
    protected void plan(QueryCommand query) {
        trace("The filter of the query is evaluated locally.");
    }
}

package RenvaNo;

// Head of the planner chain: parses nothing itself, it logs the query it starts planning.
class QueryOptimizer extends QueryPlanner {
    public QueryOptimizer(QueryPlanner next) {
        super(next);
    }

    @Override
    protected void plan(QueryCommand query) {
        trace("Planning the query [" + query.getText() + "]");
    }
}

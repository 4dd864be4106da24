package RenvaNo;

// Planner stage of the select list: the engine projects the system views' columns.
class ProjectionPlanner extends QueryPlanner {
    public ProjectionPlanner(QueryPlanner next) {
        super(next);
    }

    @Override
    protected void plan(QueryCommand query) {
        trace("The columns of the query are projected locally.");
    }
}

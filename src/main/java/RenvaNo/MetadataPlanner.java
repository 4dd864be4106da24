package RenvaNo;

// Planner stage that resolves the query's table against the metadata: a system view or a table of a database.
class MetadataPlanner extends QueryPlanner {
    private final MetadataProvider metadata;

    public MetadataPlanner(QueryPlanner next, MetadataProvider metadata) {
        super(next);
        this.metadata = metadata;
    }

    @Override
    protected void plan(QueryCommand query) throws Exception {
        FromTable from = query.getFromTable();
        String table = from == null ? null : from.getTableName();
        if (table == null || QueryUtils.isDummyTable(table) || SchemaReader.columnsOf(table) != null)
            return;
        if (metadata.getTables(null, null, table).length == 0 && metadata.getViews(null, null, table).length == 0)
            throw ErrorFactory.create("Unknown table '{0}' in INFORMATION_SCHEMA.", table);
    }
}

/*
 * Runs the command's statement text as a SELECT on a connection from the provider, registering
 * mode 128 when modes are tracked.
 */
package RenvaNo;

class MemoryQueryTask extends QueryTask {
    @Override
    public void initialize() throws Exception {
        super.initialize();
        if (this.trackModes) {
            addMode(128, "MEMORYQUERY");
        }
    }

    @Override
    public RowReader execute() throws Exception {
        SchemaConnection connection = this.connectionProvider.getConnection(false);
        // The prepared query is kept in preparedQuery and then run with the task's query context.
        this.preparedQuery = connection.prepare(new ResultHolder(new QueryCommand(this.command.getStatement().getText(), null, SqlDialect.SELECT), 1));
        return connection.run(this.preparedQuery, this.queryContext, 0);
    }
}

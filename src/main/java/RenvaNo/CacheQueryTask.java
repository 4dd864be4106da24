/*
 * Runs the task's SQL and command parameters through a CacheReader over its connection provider,
 * registering mode 64 when modes are tracked.
 */
package RenvaNo;

class CacheQueryTask extends QueryTask {
    @Override
    public void initialize() throws Exception {
        super.initialize();
        if (this.trackModes) {
            addMode(64, "CACHECACHE");
        }
    }

    @Override
    public RowReader execute() throws Exception {
        return new CacheReader(this.connectionProvider).read(this.getSql(), this.command.getParameters());
    }
}

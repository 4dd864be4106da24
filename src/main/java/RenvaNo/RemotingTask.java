/*
 * A call handler that writes each column definition it receives straight out as a result.
 */
package RenvaNo;

class RemotingTask extends CallHandler {
    @Override
    protected void onResult(ColumnDefinition columnDefinition) throws Exception {
        writeResult(columnDefinition);
    }
}

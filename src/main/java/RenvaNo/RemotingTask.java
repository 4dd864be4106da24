package RenvaNo;

class RemotingTask extends ResultProcessor {
    @Override
    protected void onResult(ColumnDefinition columnDefinition) throws Exception {
        writeResult(columnDefinition);
    }
}

package RenvaNo;

// Sends each output row of a request to a ResultCollector.
public class ProgressCallback implements ResultCallback {
    private final ResultCollector collector;

    public ProgressCallback(ResultCollector collector) {
        this.collector = collector;
    }

    @Override
    public void onRow(PropertyBag row) {
        collector.add(row);
    }
}

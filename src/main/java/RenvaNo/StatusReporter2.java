package RenvaNo;

/**
 * Receives notifications of a current execution process.
 */
public interface StatusReporter2
{
    void reportMessage(int recordCount, String message);
    /**
     * numberOfRecords is a long, while maximum is an int.
     */
    void reportProgress(long numberOfRecords, int maximum);
}

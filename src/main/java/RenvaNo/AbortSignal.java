package RenvaNo;

// Stops an execution (see ObjectExecutor.abort): raised in the execution at its next row.
public class AbortSignal extends ServiceException {
    public AbortSignal(String message) {
        super("abort", message == null ? "The execution was aborted." : message);
    }
}

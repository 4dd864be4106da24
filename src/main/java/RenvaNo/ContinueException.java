package RenvaNo;

// Thrown by a continue tag to make the enclosing loop go on with its next iteration.
public class ContinueException extends RuntimeException {
    private final Object node;

    public ContinueException(Object node) {
        super("continue");
        this.node = node;
    }
}

package RenvaNo;

// Unchecked wrapper for checked errors rethrown by delegating wrappers.
public class MimeRuntimeException extends RuntimeException {
    public MimeRuntimeException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}

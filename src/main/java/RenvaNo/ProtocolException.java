package RenvaNo;

// Base of the (unchecked) service errors: an error code (the failing element or operation), a message and optional details.
public class ProtocolException extends RuntimeException {
    private String code;
    private String details;

    public ProtocolException(String code, String message) {
        super(message);
        this.code = code;
    }

    public ProtocolException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}

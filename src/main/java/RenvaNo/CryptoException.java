package RenvaNo;

// Coded error of the crypto components.
public class CryptoException extends RuntimeException {
    private final int code;

    public CryptoException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CryptoException(String message) {
        this(0, message);
    }

    public CryptoException(Throwable cause) {
        this(cause, cause instanceof CryptoException ? ((CryptoException) cause).getCode() : 0, messageOf(cause));
    }

    public CryptoException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    // the message of an error, or its class name when it has none
    public static String messageOf(Throwable ex) {
        String msg = ex.getMessage();
        return msg == null || msg.length() == 0 ? ex.getClass().getName() : msg;
    }

    // class name and message of an error, for unexpected failures
    public static String describe(Throwable ex) {
        return ex.getClass().getName() + ": " + ex.getMessage();
    }
}

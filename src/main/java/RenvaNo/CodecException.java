package RenvaNo;

// Coded encoding/decoding error; also wraps I/O errors.
public class CodecException extends RuntimeException {
    private final int code;

    public CodecException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CodecException(String message) {
        this(0, message);
    }

    public CodecException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}

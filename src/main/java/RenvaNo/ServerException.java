package RenvaNo;

// An error reported by the server: its error code, the reporting source and details.
public class ServerException extends ServiceException {
    private final int errorCode;
    private final String source;

    public ServerException(int errorCode, String source, String message, String details) {
        super(String.valueOf(errorCode), message);
        this.errorCode = errorCode;
        this.source = source;
        setDetails(details);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getSource() {
        return source;
    }
}

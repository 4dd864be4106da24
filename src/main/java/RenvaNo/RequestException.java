package RenvaNo;

// Error raised while running a request.
public class RequestException extends ServiceException {
    public RequestException(String code, String message) {
        super(code, message);
    }
}

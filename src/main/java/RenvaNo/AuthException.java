package RenvaNo;

// Authentication failed.
public class AuthException extends ServiceException {
    public AuthException(String code, String message) {
        super(code, message);
    }
}

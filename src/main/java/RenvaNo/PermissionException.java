package RenvaNo;

// Permission denied.
public class PermissionException extends ServiceException {
    public PermissionException(String code, String message) {
        super(code, message);
    }
}

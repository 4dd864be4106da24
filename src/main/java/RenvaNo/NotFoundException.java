package RenvaNo;

// The requested object was not found.
public class NotFoundException extends ServiceException {
    public NotFoundException(String code, String message) {
        super(code, message);
    }
}

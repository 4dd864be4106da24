package RenvaNo;

// Builds coded SharePoint errors (see OperationErrorFactory).
public class ErrorBuilder extends OperationErrorFactory {
    public static ServiceException build(String code, String message) {
        return new ServiceException(code, message);
    }

    public static ServiceException build(String code) {
        return fromName(code);
    }

    public static ServiceException create(int code) {
        return new ServiceException(String.valueOf(code), "Error " + code + ".");
    }
}

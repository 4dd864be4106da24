package RenvaNo;

// The error of services, operations and scripts: ServiceException(code, message[, cause]).
public class ServiceException extends ProtocolException {
    public ServiceException(String code, String message) {
        super(code, message);
    }

    public ServiceException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }
}

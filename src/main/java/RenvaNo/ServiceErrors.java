package RenvaNo;

// Errors of service arguments (see OperationErrorFactory).
public class ServiceErrors extends OperationErrorFactory {
    // an argument missing, told by the caller's whole message (FileUploadHandler: either of two inputs)
    public static ServiceException missingArgument(String message) {
        return error(message);
    }
}

package RenvaNo;

// Errors of service arguments (see ErrorFactory2).
public class ServiceErrors extends ErrorFactory2 {
    // an argument missing, told by the caller's whole message (FileUploadHandler: either of two inputs)
    public static ServiceException missingArgument(String message) {
        return error(message);
    }
}

package RenvaNo;

// The SharePoint error messages (see OperationErrorFactory); create(message) and message(text) start an error entry.
public class ErrorMessages extends OperationErrorFactory {
    public static SqlError.Builder create(String message) {
        return withMessage(message);
    }

    public static SqlError.Builder message(String message) {
        return withMessage(message);
    }
}

package RenvaNo;

// The SharePoint error messages (see ErrorFactory2); create(message) and message(text) start an error entry.
public class ErrorMessages extends ErrorFactory2 {
    public static SqlError.Builder create(String message) {
        return withMessage(message);
    }

    public static SqlError.Builder message(String message) {
        return withMessage(message);
    }
}

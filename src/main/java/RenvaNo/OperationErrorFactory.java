package RenvaNo;

// Errors of the SharePoint operations and their inputs: ServiceException(ERROR_CODE, formatted message).
public class OperationErrorFactory {
    public static final String ERROR_CODE = "SharePoint Exception";
    public static final String UNKNOWN_TYPE = "The column type is not supported.";
    static final String INPUT_REQUIRED = "The input '{0}' must be specified.";

    protected OperationErrorFactory() {
    }

    public static String format(String pattern, Object... args) {
        return ErrorFactory.format(pattern, args);
    }

    public static ServiceException error(String pattern, Object... args) {
        return new ServiceException(ERROR_CODE, format(pattern, args));
    }

    public static ServiceException create(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ChainedException create(int code, ErrorCategory category, Throwable cause, String pattern, Object... args) {
        SqlError entry = new SqlError(category, code, format(pattern, args), SqlError.stateFor(1));
        return cause == null ? new ChainedException(entry) : ChainedException.wrapException(cause, entry);
    }

    public static ServiceException create(Throwable cause, String message) {
        return new ServiceException(ERROR_CODE, message, cause);
    }

    public static ServiceException wrap(Throwable cause, String message) {
        return create(cause, message);
    }

    // for callers that may not throw checked errors
    public static RuntimeException wrap(Throwable e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(ErrorFactory.messageOf(e), e);
    }

    // an error carrying only a status name, such as "SuccessWithError"
    public static ServiceException fromName(String name) {
        return new ServiceException(name, name);
    }

    public static SqlError.Builder withMessage(String message) {
        return new SqlError.Builder().message(message);
    }

    public static SqlError.Builder builder(String message) {
        return withMessage(message);
    }

    public static ServiceException missingParameter(String name) {
        return error(INPUT_REQUIRED, name);
    }

    public static ServiceException missingInput(String name) {
        return error(INPUT_REQUIRED, name);
    }

    public static ServiceException missingArgument(String name) {
        return error(INPUT_REQUIRED, name);
    }

    public static ServiceException propertyNotSet(String name) {
        return error("The {0} property has not been set.", name);
    }

    public static ServiceException missingParameter(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException missingInput(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException missingValue(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException required(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException invalidInput(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException invalidValue(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException invalidParameter(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException invalidArgument(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException argumentError(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException inputError(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException requestError(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException configurationError(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException invalidSetting(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException unknownTypeError(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException createError(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException createFormatted(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException createException(String pattern, Object... args) {
        return error(pattern, args);
    }

    public static ServiceException fromMessage(String pattern, Object... args) {
        return error(pattern, args);
    }
}

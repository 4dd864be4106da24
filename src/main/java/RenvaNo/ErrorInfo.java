package RenvaNo;

// An error descriptor: category, code, SQL state and message (also the data of a MySQL ERR packet).
public class ErrorInfo {
    public static final ErrorInfo PROTOCOL = new ErrorInfo(ErrorCategory.CORE, 1043, "08S01", "Bad handshake");
    public static final ErrorInfo ACCESS_DENIED = new ErrorInfo(ErrorCategory.CORE, 1045, "28000", "Access denied");
    public static final ErrorInfo UNKNOWN_DATABASE = new ErrorInfo(ErrorCategory.CORE, 1049, "42000", "Unknown database");
    public static final ErrorInfo SYNTAX_ERROR = new ErrorInfo(ErrorCategory.SQL, 393217, "42000", "Syntax error.");

    // the SQL state of a chained error: a syntax error's (codes 393217, 393220: "Syntax error.", "Unrecognized keyword"), an
    // authentication failure's (AuthDetail), else HY000
    public static String sqlStateOf(ChainedException error) {
        for (SqlError entry : error.iterateEntries())
            if (entry.getErrorCode() == SYNTAX_ERROR.code || entry.getErrorCode() == 393220)
                return SYNTAX_ERROR.sqlState;
        return error.getErrorInfo() instanceof ErrorDetail.AuthDetail ? ACCESS_DENIED.sqlState : "HY000";
    }

    private final ErrorCategory category;
    private final int code;
    private final String sqlState;
    private final String message;

    public ErrorInfo(String message) {
        this(ErrorCategory.CORE, 0, "HY000", message);
    }

    public ErrorInfo(ErrorCategory category, int code, String message) {
        this(category, code, "HY000", message);
    }

    ErrorInfo(ErrorCategory category, int code, String sqlState, String message) {
        this.category = category;
        this.code = code;
        this.sqlState = sqlState;
        this.message = message;
    }

    public ErrorInfo withMessage(String message) {
        return new ErrorInfo(category, code, sqlState, message);
    }

    public int getCode() {
        return code;
    }

    public String getSqlState() {
        return sqlState;
    }

    public String getMessage() {
        return message;
    }

    // the chained-error entry of this descriptor
    public SqlError toEntry() {
        return new SqlError(category, code, message, SqlError.stateFor(1));
    }

    public static class Builder extends SqlError.Builder {
    }
}

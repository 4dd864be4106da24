package RenvaNo;

// The error categories under the names the statement and script code use.
public final class ErrorCode {
    public static final ErrorCategory SQL = ErrorCategory.SQL;
    public static final ErrorCategory STMT = ErrorCategory.STMT;
    public static final ErrorCategory RSB = ErrorCategory.RSB;
}

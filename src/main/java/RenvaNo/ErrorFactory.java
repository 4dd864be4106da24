package RenvaNo;

// Builds and inspects the chained core/SQL errors (ChainedException with SqlError entries).
public class ErrorFactory {
    protected ErrorFactory() {
    }

    // replaces {0}, {1}, ... by the arguments; quotes and other braces stay as they are
    public static String format(String pattern, Object... args) {
        if (pattern == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return pattern;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int end = c == '{' ? pattern.indexOf('}', i) : -1;
            if (end > i + 1) {
                String n = pattern.substring(i + 1, end);
                if (n.chars().allMatch(Character::isDigit) && Integer.parseInt(n) < args.length) {
                    sb.append(args[Integer.parseInt(n)]);
                    i = end + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    static String messageOf(Throwable e) {
        String msg = e.getMessage();
        return msg == null || msg.length() == 0 ? e.getClass().getName() : msg;
    }

    public static ChainedException create(SqlError entry) {
        return new ChainedException(entry);
    }

    public static ChainedException toException(SqlError entry) {
        return create(entry);
    }

    public static ChainedException create(ErrorCategory category, String pattern, Object... args) {
        return create(new SqlError(category, format(pattern, args)));
    }

    public static ChainedException create(ErrorCategory category, Throwable cause, String pattern, Object... args) {
        return ChainedException.wrapException(cause, new SqlError(category, format(pattern, args)));
    }

    public static ChainedException create(String pattern, Object... args) {
        return create(ErrorCategory.CORE, pattern, args);
    }

    public static ChainedException error(String message) {
        return create(ErrorCategory.CORE, "{0}", message);
    }

    // the operation needs a site in the URL connection property
    public static ChainedException siteRequired(String message) {
        return create(ErrorCategory.CORE, "{0}", message);
    }

    public static ErrorMessage formatMessage(String pattern, Object... args) {
        return new ErrorMessage(format(pattern, args));
    }

    public static ChainedException createError(String pattern, Object... args) {
        return create(ErrorCategory.CORE, pattern, args);
    }

    public static ServiceException create(Throwable e) {
        return wrap(e);
    }

    public static ServiceException wrap(Throwable e) {
        return wrap(e, ErrorCategory.CORE);
    }

    // a service error as it is; any other error chained under the category, keeping it as the cause
    public static ServiceException wrap(Throwable e, ErrorCategory category) {
        if (e instanceof ServiceException) {
            return (ServiceException) e;
        }
        return ChainedException.wrapException(e, new SqlError(category, messageOf(e)));
    }

    // the "exception.code" property of a chained error, else the error's code
    public static String getCode(ProtocolException e) {
        if (e instanceof ChainedException) {
            String code = ((ChainedException) e).findDetail("exception.code");
            if (code != null) {
                return code;
            }
        }
        return e == null ? null : e.getCode();
    }

    // the code of an error (see getCode); the context (an ErrorContext) is not needed to read it
    public static String getErrorCode(Object context, Throwable e) {
        return e instanceof ProtocolException ? getCode((ProtocolException) e) : null;
    }
}

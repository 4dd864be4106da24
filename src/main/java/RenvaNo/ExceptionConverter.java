package RenvaNo;

// Turns error entries, descriptors and foreign exceptions into service errors, and reads them back.
public class ExceptionConverter extends ErrorFactory {
    public static ChainedException convert(SqlError entry) {
        return create(entry);
    }

    public static ChainedException convert(ErrorInfo info) {
        return create(info.toEntry());
    }

    public static ServiceException convert(Throwable e) {
        return wrap(e);
    }

    public static ChainedException wrap(SqlError entry) {
        return create(entry);
    }

    public static ChainedException wrap(Throwable e, String message) {
        return ChainedException.wrapException(e, new SqlError(message));
    }

    public static ChainedException wrap(Throwable e, SqlError entry) {
        return ChainedException.wrapException(e, entry);
    }

    public static ChainedException fromCause(Throwable e, SqlError entry) {
        return wrap(e, entry);
    }

    public static ChainedException withMessage(Throwable e, SqlError entry) {
        return wrap(e, entry);
    }

    public static ChainedException wrapWithError(Throwable e, ErrorInfo info) {
        return wrap(e, info.toEntry());
    }

    public static ChainedException fromError(ErrorInfo info) {
        return convert(info);
    }

    public static ChainedException fromErrorInfo(ErrorInfo info) {
        return convert(info);
    }

    // a platform error matched by its code: the code with the original message
    public static ServiceException fromErrorInfo(ErrorInfo info, Throwable error) {
        return new ServiceException(info.getMessage(), messageOf(error), error);
    }

    public static ServiceException fromException(Throwable e) {
        return wrap(e);
    }

    public static ServiceException toServiceException(Throwable e) {
        return wrap(e);
    }

    // the HTTP status (a numeric code) of the error or of one of its causes, or null
    public static String getHttpStatus(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof ServerException) {
                return String.valueOf(((ServerException) t).getErrorCode());
            }
            if (t instanceof ChainedException && ((ChainedException) t).getErrorInfo() instanceof ErrorDetail.ServerDetail) {
                return String.valueOf(((ErrorDetail.ServerDetail) ((ChainedException) t).getErrorInfo()).code);
            }
            if (t instanceof ProtocolException && !(t instanceof ChainedException)) {
                String code = ((ProtocolException) t).getCode();
                if (code != null && code.length() > 0 && code.chars().allMatch(Character::isDigit)) {
                    return code;
                }
            }
        }
        return null;
    }

    public static String getStatusCode(Throwable e) {
        return getHttpStatus(e);
    }

    // the not-found error (a missing key, list or item) among the error and its causes, or null
    public static Throwable findCause(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof NotFoundException
                    || t instanceof ChainedException && ((ChainedException) t).getErrorInfo() instanceof ErrorDetail.NotFoundDetail) {
                return t;
            }
        }
        return null;
    }

    public static Throwable findMissingKey(Throwable e) {
        return findCause(e);
    }

    public static Throwable getKeyNotFound(Throwable e) {
        return findCause(e);
    }
}

package RenvaNo;

public interface DiagnosticLogger {

    int getLevel();

    boolean isEnabled(int level, QueryBuilder2 info);

    void log(int level, QueryBuilder2 info, String message, Object... args);

    void logThrowable(int level, QueryBuilder2 info, Throwable t);

    // CachedValueReader's name for logThrowable
    default void log(int level, QueryBuilder2 info, Throwable t) {
        logThrowable(level, info, t);
    }

    // SharePointConnection's name for logThrowable
    default void logError(int level, QueryBuilder2 info, Throwable t) {
        logThrowable(level, info, t);
    }

    // OAuthResetHandler's name: a message under a MessageCode code
    default void logWithDetail(int level, MessageCode code, String message) {
        if (isEnabled(level, null))
            log(level, null, code.getCode(null) + ": " + message);
    }

}

package RenvaNo;

/**
 * The default methods only forward to the abstract ones, so an implementation needs just the four
 * abstract methods.
 */
public interface DiagnosticLogger {

    int getLevel();

    boolean isEnabled(int level, CategoryPath info);

    void log(int level, CategoryPath info, String message, Object... args);

    void logThrowable(int level, CategoryPath info, Throwable t);

    // CachedValueReader's name for logThrowable
    default void log(int level, CategoryPath info, Throwable t) {
        logThrowable(level, info, t);
    }

    // SharePointConnection's name for logThrowable
    default void logError(int level, CategoryPath info, Throwable t) {
        logThrowable(level, info, t);
    }

    // OAuthResetHandler's name: a message under a MessageCode code
    default void logWithDetail(int level, MessageCode code, String message) {
        // Passes a null category to both the check and the log call.
        if (isEnabled(level, null))
            log(level, null, code.getCode(null) + ": " + message);
    }

}

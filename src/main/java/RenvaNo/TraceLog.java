package RenvaNo;

// Log sink of the remoting server: level (0 error, 1 info, 2 verbose), the session/host it concerns, the message.
interface TraceLog {
    void log(int level, String source, String message);

    default void report(int level, String source, String message) {
        log(level, source, message);
    }
}

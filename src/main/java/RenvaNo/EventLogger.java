/*
 * Logging contract with one method per kind of record: coded events, messages, warnings, errors,
 * info, details, debug and trace lines, raw text, queries and session events, plus flush to push
 * out pending output.
 */
package RenvaNo;

public interface EventLogger
{
    void logWithCode(String eventSource, String userName, int eventId, String evtData);
    void logMessage(String eventSource, String evtData, String userName);
    void flush();
    void logWarning(String message, String userName, int level, String connectorCode);
    void logError(int level, String errorMessage);
    void logInfo(String eventSource, String userName);
    void logDetail(String eventSource, String logType, String logTitle, String evtData);
    void logDebug(String eventSource, String evtData, String schemaName);
    void logTrace(String eventSource, String evtData, String userName);
    void logText(String evtData);
    void logQuery(String evtData, String userName, String evtSrc, String protocol);
    /**
     * Session records carry a connection id, local and remote addresses, protocol, and integer
     * destination and flag values.
     */
    void logSession(int iConnId, String logType, int nDest, String localAddress, String evtSrc, String remoteAddress, String protocol, int serFlags);
}

package RenvaNo;

public interface ReportSink {
   void logEntry(String source, String message, int code, String detail);

   void logMessage(String source, String message, String detail);

   void flush();

   void logWarning(String source, String message, int code, String detail);

   void logCode(int code, String message);

   void logPair(String key, String value);

   void logQuad(String source, String message, String detail, String extra);

   void logError(String source, String message, String detail);

   void logDebug(String source, String message, String detail);

   void logText(String text);

   void logFailure(String source, String message, String detail, String extra);

   void logRecord(int level, String source, int code, String message, String detail, String context, String extra, int flags);
}

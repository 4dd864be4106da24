package RenvaNo;

public interface ReportSinkV2 {
   void logCode(int code, String message);

   void logRecord(int level, String source, int code, String message, String detail, String context, String extra, int flags);

   void logPair(String key, String value);

   void logMessage(String source, String message, String detail);

   void logError(String source, String message, String detail);

   void logQuad(String source, String message, String detail, String extra);

   void logText(String text);

   void flush();

   void logEntry(String source, String message, int code, String detail);

   void logWarning(String source, String message, int code, String detail);

   void logDebug(String source, String message, String detail);

   void logFailure(String source, String message, String detail, String extra);
}

/*
 * Logging contract with methods for trace, debug, info, warning, error, status, detail and
 * plain-text messages, a full logRecord taking level, category and code, and flush; several
 * methods take an int category beside their text.
 */
package RenvaNo;

public interface DiagnosticSink
{
	void logWithCode(String string1, String string2, int cat, String string3);
	void logMessage(String string1, String string2, String string3);
	void flush();
	void logWarning(String string1, String string2, int cat, String string3);
	void logError(int cat, String string);
	void logInfo(String string1, String string2);
	void logDetail(String string1, String string2, String string3, String string4);
	void logDebug(String string1, String string2, String string3);
	void logTrace(String string1, String string2, String string3);
	void logText(String message);
	void logStatus(String string1, String string2, String string3, String string4);
	void logRecord(int level, String string1, int cat, String string2, String string3, String string4, String string5, int code);
}

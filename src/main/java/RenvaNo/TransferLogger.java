/*
 * Callback interface through which transfer code reports trace, debug, info, notice, warning and
 * error text, plus coded messages, events, key pairs and transfer settings.
 */
package RenvaNo;

public interface TransferLogger
{
  void logTrace(String word);

  void logDebug(String word);

  void logMessage(String number, String timeStamp, String code, boolean b1);

  void logInfo(String word);

  void logCode(int code, String value);

  void logFormat(String word1, String word2[]);

  void logNotice(String word);

  void logWarning(String word);

  void logError(String word);

  void logEvent(String pair, String separators);

  void logTransfer(String transferMode, String bufferSize, String pattern, boolean b);

  void logPair(String word,String t);

}

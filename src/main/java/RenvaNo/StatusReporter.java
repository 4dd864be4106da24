/*
 * Callback contract for reporting progress: a status code with a message, info lines, named
 * events, binary data, and column lists with per-column flags.
 */
package RenvaNo;

public interface StatusReporter {
   void reportStatus(int status, String message);

   void reportInfo(String source, String message);

   void reportEvent(String source, String type, String name, String value);

   void reportData(String source, String type, String name, byte[] data);

   void reportColumns(String source, String[] columns, String table, boolean[] flags);
}

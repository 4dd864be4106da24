/*
 * Callback contract for writing messages, named values, warnings, status text, labels and binary
 * records, plus a separate flush call.
 */
package RenvaNo;

public interface ResponseWriter {
   void writeMessage(int code, String message);

   void writeNamedValue(String name, int code, String value);

   void writeBytesFlag(byte[] data, boolean flag);

   void writeWarning(int code, String message);

   void writeStatusText(int code, String text);

   void flush();

   void writeBinaryRecord(byte[] data, String type, String url, String name, boolean[] flags);

   void writeLabel(String label);
}

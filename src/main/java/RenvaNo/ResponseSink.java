/*
 * Callback contract with one method for each kind of output: status, headers, ranges, pairs and
 * entries, file-style records, counters, blobs, text, flags and byte chunks. Each item arrives as
 * separate arguments rather than as one built object.
 */
package RenvaNo;

public interface ResponseSink {
   void writeStatus(int status);

   void writeHeader(int code, String text);

   void writeRange(int start, int end, boolean[] flags);

   void writePair(String key, String value);

   void writeEntry(int index, String key, String value);

   void writeRecord(int index, String name, String path, long size, String type, String owner, String label);

   void writeCounters(int index, long offset, long length, int count);

   void writeBlob(byte[] data, String type, String url, String name, boolean[] flags);

   void writeText(String text);

   void writeFlag(int flag);

   void writeBytes(int index, long offset, int length, byte[] data);
}

/*
 * Callback interface that receives results: log events, status and codes, headers and messages,
 * plain text, named blobs and indexed data chunks, each as a separate call.
 */
package RenvaNo;

public interface ResultSink3 {
   void logEvent(String source, int level, String message);

   void setStatus(int status);

   void setMessage(int code, String message);

   void setHeader(String name, String value);

   void setCode(int code, String message, int detail);

   void appendMessage(int code, String message);

   void writeBlob(byte[] data, String name, String contentType, String encoding, boolean[] cancel);

   void writeText(String text);

   void setMode(int mode);

   void writeChunk(int index, long offset, int length, byte[] data, boolean last);
}

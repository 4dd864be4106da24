/*
 * Declares write operations for flag arrays, ints, records, string arrays and byte buffers;
 * implementations choose the encoding and destination.
 */
package RenvaNo;

public interface DataWriter {
  void writeFlags(int paramInt, boolean[] paramArrayOfboolean);
  
  void writeInt(int paramInt);
  
  void writeRecord(String paramString, int paramInt1, int paramInt2, String paramString1, boolean[] paramArrayOfboolean);
  
  void writeStrings(String[] paramArrayOfString, boolean[] paramArrayOfboolean);
  
  void writeBytes(byte[] paramArrayOfbyte, String paramString, long paramLong, int paramInt);
}

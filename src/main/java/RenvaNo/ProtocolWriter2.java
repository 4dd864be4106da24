/*
 * Output contract for numbered error, warning and info reports, text and binary headers, file and
 * record payloads, and plain text.
 */
package RenvaNo;

public interface ProtocolWriter2 {
	void reportError(int paramInt, String paramString);

	void reportWarning(int paramInt, String paramString);

	void reportInfo(int paramInt, String paramString);

	void setHeader(String paramString1, String paramString2);

	void setBinaryHeader(String paramString, byte[] paramArrayOfByte);

	void writeFile(byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3, boolean[] paramArrayOfboolean);

	void writeText(String paramString);

	void writeRecord(int paramInt1, long paramLong, int paramInt2, byte[] paramArrayOfByte);
}

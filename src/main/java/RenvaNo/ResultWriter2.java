/*
 * Output sink offering a separate write method for each kind of result an operation can report,
 * from status codes and log messages through file metadata and key-value pairs to raw data chunks
 * and blobs. The interface sets no call order; implementations decide how each kind is recorded.
 */
package RenvaNo;

public interface ResultWriter2
{
	void writeStatus(int statusCode, String statusMessage);
	void writeEntry(String id, int ordinalNo, String title);
    void writeFile(String name, String path, String contentType, long size, String created, String modified);
    void writeMessage(int logLevel, String content);
    void writeCode(int code);
    void writeWarning(int errorCode, String details);
    void writeProperty(String key, String value);
    void writeDetail(int ruleId, String pageId, String value);
    void writeFlags(String separator, boolean[] flags);
    void writeText(String textVal, String typeLabel);
    void writeRecord(String pageId, String lang, String version, String otherId, String title, boolean optional);
	void writeChunk(int index, long offset, int length, byte[] data);
	void writeName(String name);
	void writeCount(int count);
	void writeTriple(String key, int index, String value);
	void writeBlob(byte[] writeBuffer, String filePath, String typeId, String objectId, boolean[] alignParams);
}

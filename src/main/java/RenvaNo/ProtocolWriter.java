package RenvaNo;

// Listener of a feed-writer component's events (see BaseWriter).
public interface ProtocolWriter {
	void writeString(int code, String text);

	void writeStringInt(String name, int code, String text);

	void writeStringCode(int code, String text);

	void writeCount(int direction);

	void writeBlock(int direction, long bytes, String progress, byte[] data);

	void writeByte(int direction);

	void writeTagged(int level, String message);

	void writePair(String field, String value);

	void writeFlags(String location, boolean[] accept);

	void writeRecord(String name, String value, String expires, String domain, String path, boolean secure);

	void writeNamedTagged(String version, int code, String text);

	void writeTriple(int level, String message, String type);
}

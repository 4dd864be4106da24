/*
 * Declares a sink for typed record pieces: plain ints and strings, tags, int-and-string pairs,
 * flag arrays, named and tagged strings, entries, ranges, byte blocks and whole records. How each
 * call is encoded is left to the implementing class.
 */
package RenvaNo;

public interface BinaryRecordWriter {
	public abstract void writeInt(int number);

	public abstract void writeIntString(int membercount, String names);

	public abstract void writeIntFlags(int membercount, int len, boolean isnull[]);

	public abstract void writeNamedString(String query, String name);

	public abstract void writeTaggedStrings(int id, String first, String second);

	public abstract void writeEntry(int tag, String key,
			String name, long size, String type, String value, String extra);

	public abstract void writeRange(int tag, long start, long end,
			int flags);

	public abstract void writeBlock(byte blob[], String propId, String name,
			String etag, boolean flags[]);

	public abstract void writeString(String name);

	public abstract void writeTag(int i);

	public abstract void writeRecord(int tag, long size, int entries, byte[] obj);
}

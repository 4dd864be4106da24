/*
 * Declares a writer of typed record pieces: named ints, flags and byte arrays, tagged strings,
 * int-and-string pairs, byte blocks, plain strings, tags and whole records. How each piece is
 * encoded is left to implementations.
 */
package RenvaNo;

public interface RecordWriter3 {

	public abstract void writeNamedInt(String name,
			int value, String disklen);

	public abstract void writeNamedFlags(String name,
			String path, boolean flags, long disklen, String mime);

	public abstract void writeInt(int i);

	public abstract void writeIntString(int disklen, String mime);

	public abstract void writeNamedBytes(String name,
			byte[] value);

	public abstract void writeTaggedString(int disklen,
			String mime);

	public abstract void writeBlock(byte blob[], String propId,
			String name, String etag, boolean flags[]);

	public abstract void writeString(String name);

	public abstract void writeTag(int i);

	public abstract void writeRecord(int tag, long size, int entries, byte[] obj);

}

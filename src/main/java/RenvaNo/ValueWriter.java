/*
 * Output target that also accepts properties, attributes, tags, labels, hints, a flag and a level,
 * and writes values, records, byte blobs, string arrays and chunks of a larger buffer.
 */
package RenvaNo;

public interface ValueWriter extends OutputTarget {
	void setProperty(String name, String value);

	void putBytes(String key, String sub, String classList, byte[] value);

	void putValue(String name, String value, String qualifier, String type);

	void setTag(int id, String tag);

	void setLabel(int id, String label);

	void setFlag(int flag);

	void setHint(int id, String hint);

	void setAttribute(String name, String value);

	void putRecord(String key, String qualifier, String value, String sub, String namespace,
			boolean primary);

	void setLevel(int level);

	void putChunk(int totalLength, long cursor, int size, byte[] buf);

	void putArray(String primary, String[] keys, String qualifier, boolean[] flags);

}

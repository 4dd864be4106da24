/*
 * Declares a string-keyed byte-array store that can also look up a key by index.
 */
package RenvaNo;

interface ByteCache {

	public String getKeyAt(int index);

	public void put(String key, byte[] value);

	public byte[] get(String key);
}

/*
 * Wraps a byte array with position and size fields that both start at zero.
 */
package RenvaNo;

class ByteBlock {

	public byte[] data = null;
	public long position = 0;
	public int size = 0;

	ByteBlock(byte[] d) {
		data = d;
	}
}

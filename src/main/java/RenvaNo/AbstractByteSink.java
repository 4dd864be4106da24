package RenvaNo;

/**
 * Base for destinations that take bytes from a slice of a buffer.
 */
abstract class AbstractByteSink {
	/**
	 * Writes a sequence of bytes.
	 * 
	 * @param b
	 *            the source buffer.
	 * @param offset
	 *            index of the first byte to write.
	 * @param length
	 *            number of bytes to write.
	 */
	public abstract void writeBytes(byte b[], int offset, int length) throws RuntimeException;
}

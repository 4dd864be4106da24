/*
 * Contract for a sink that takes binary data as encoded chunks or byte ranges, can be flushed, and
 * returns the collected bytes.
 */
package RenvaNo;

public interface BinaryOutput
{
	public void writeChunk(String encodedData, byte[] buffer) throws AlgorithmException;

	public void writeRange(byte[] binaryOutput, int start, int end, boolean leadAndTrailSpace) throws AlgorithmException;

	public void flush() throws AlgorithmException;

	public byte[] getBytes();
}

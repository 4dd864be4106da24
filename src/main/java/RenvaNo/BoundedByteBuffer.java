/*
 * Fixed-capacity byte accumulator: each write copies bytes at the current position and advances
 * it, and fails instead of growing when full.
 */
package RenvaNo;

public class BoundedByteBuffer
{
	private byte[] data;
	private int position;
	private DataStream source;
	
	public BoundedByteBuffer(int capacity, DataStream source)
	{
		this.data = new byte[capacity];
		this.position = 0;
		this.source = source;
	}
	
	public byte[] getData()
	{
		return data;
	}

	public int getPosition()
	{
		return position;
	}

	public int getCapacity()
	{
		return data.length;
	}

	public void write(byte[] aBuffer, int nOffset, int nSize) throws Exception
	{
		// The check runs before copying, so a failed write leaves data and position untouched;
		// e.g. capacity 10, position 8, size 3 throws.
		if(getPosition()+nSize > getCapacity())
			throw new Exception("Buffer size is not enough.");

		System.arraycopy(aBuffer, nOffset, data, position, nSize);
		position += nSize;
	}
}

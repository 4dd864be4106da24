/*
 * Base for readers that decode little-endian integers, floats and strings. Subclasses supply the
 * bytes through read, isAvailable and readInto. Instance readers fetch bytes through readBuffer.
 * The static ...At helpers decode straight from a caller's array at a given offset.
 */
package RenvaNo;

import java.io.IOException;
import java.nio.charset.Charset;

public abstract class LittleEndianReader
{
	private final int	bufferSize	= 128;
	/**
	 * Reads of up to 128 bytes land in this one reused array, so the array returned by readBuffer
	 * is overwritten by the next small read; callers must copy anything they keep.
	 */
	private byte[]		buffer		= new byte[bufferSize];

	protected LittleEndianReader()
	{
	}

	public abstract int read() throws IOException;

	public abstract boolean isAvailable() throws IOException;

	public int readInto(byte[] data, int size) throws IOException
	{
		return readInto(data, 0, size);
	}

	public abstract int readInto(byte[] data, int offset, int size) throws IOException;

	public int readUnsignedByte() throws IOException
	{
		byte[] bytes = readBuffer(1);
		return (0xff & bytes[0]);
	}

	public int readUnsignedShort() throws IOException
	{
		byte[] bytes = readBuffer(2);
		// Byte 0 is the low byte: bytes 0x34, 0x12 give 0x1234. The masks drop the sign extension
		// that a negative byte picks up when shifted.
		return ((0xff & bytes[0]) | (0xff00 & (bytes[1] << 8)));
	}

	public int readUnsignedInt24() throws IOException
	{
		byte[] bytes = readBuffer(3);
		return ((0xff & bytes[0]) | (0xff00 & (bytes[1] << 8)) | (0xff0000 & (bytes[2] << 16)));
	}

	public int readInt() throws IOException
	{
		byte[] bytes = readBuffer(4);
		// The result is a signed int: bytes FF FF FF FF give -1, because bit 31 comes from byte 3.
		return ((0xff & bytes[0]) | (0xff00 & (bytes[1] << 8)) | (0xff0000 & (bytes[2] << 16)) | (0xff000000 & (bytes[3] << 24)));
	}

	public long readLong() throws IOException
	{
		byte[] bytes = readBuffer(8);
		// Bytes 1 to 3 are shifted as ints and then widened; the long masks clear the
		// sign-extended high bits. Bytes 4 to 7 are cast to long before shifting, since a cast
		// binds tighter than <<.
		return ((0xff & (long) bytes[0])
				| (0xff00 & (long) ((bytes[1]) << 8))
				| (0xff0000 & (long) ((bytes[2]) << 16))
				| (0xff000000L & (long) ((bytes[3]) << 24))
				| (0xff00000000L & (long) (bytes[4]) << 32)
				| (0xff0000000000L & (long) (bytes[5]) << 40)
				| (0xff000000000000L & (long) (bytes[6]) << 48) | (0xff00000000000000L & (long) (bytes[7]) << 56));
	}

	public byte[] readBytes(int byteCount) throws IOException
	{
		byte[] bytes = new byte[byteCount];
		readInto(bytes, byteCount);
		return bytes;
	}

	public String readString(int byteCount, Charset charset) throws IOException
	{
		byte[] bytes = readBuffer(byteCount);
		// The shared buffer is decoded at once, so reusing it afterwards does not affect the
		// returned string.
		return decodeString(bytes, 0, byteCount, charset);
	}

	@SuppressWarnings("boxing")
	public static float readFloat(byte[] buffer) throws IOException
	{
		return readFloatAt(buffer, 0);
	}

	public static float readFloatAt(byte[] buffer, int offset) throws IOException
	{
		// Assembles the bits the same way as readInt, then reinterprets them as an IEEE 754
		// single-precision value.
		int i = ((0xFF & buffer[0 + offset]) | (0xFF00 & (buffer[1 + offset] << 8))
				| (0xFF0000 & (buffer[2 + offset] << 16)) | (0xFF000000 & (buffer[3 + offset] << 24)));
		return Float.intBitsToFloat(i);
	}

	public static double readDouble(byte[] buffer) throws IOException
	{
		return readDoubleAt(buffer, 0);
	}

	public static double readDoubleAt(byte[] buffer, int offset) throws IOException
	{
		// Same byte layout as readLong, reinterpreted as an IEEE 754 double.
		long l = ((0xFFL & buffer[0 + offset]) | (0xFF00L & (buffer[1 + offset] << 8))
				| (0xFF0000L & (buffer[2 + offset] << 16)) | (0xFF000000L & (buffer[3 + offset] << 24)))
				| (0xFF00000000L & (long) (buffer[4 + offset]) << 32)
				| (0xFF0000000000L & (long) (buffer[5 + offset]) << 40)
				| (0xFF000000000000L & (long) (buffer[6 + offset]) << 48)
				| (0xFF00000000000000L & (long) (buffer[7 + offset]) << 56);
		return Double.longBitsToDouble(l);
	}

	public static int readUnsignedByteAt(byte[] buffer, int offset) throws IOException
	{
		return (0xFF & buffer[0 + offset]);
	}

	public static int readUnsignedInt24At(byte[] buffer, int offset) throws IOException
	{
		return ((0xFF & buffer[0 + offset]) | (0xFF00 & (buffer[1 + offset] << 8)) | (0xFF0000 & (buffer[2 + offset] << 16)));
	}

	public static String decodeString(byte[] buffer, int offset, int length, Charset charset) throws IOException
	{
		String result = null;

		// A null buffer yields null; a decoding failure is wrapped in an IOException with a null
		// message.
		if (null != buffer)
		{
			try
			{
				result = new String(buffer, offset, length, charset);
			}
			catch (Exception ex)
			{
				throw new IOException(null, ex);
			}
		}

		return result;
	}

	protected byte[] readBuffer(int byteCount) throws IOException
	{
		// Requests larger than the shared buffer get a fresh array from readBytes instead.
		if (byteCount > bufferSize)
		{
			return readBytes(byteCount);
		}

		// small reads reuse the shared buffer
		readInto(buffer, byteCount);

		return buffer;
	}
}

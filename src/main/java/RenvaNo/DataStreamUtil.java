package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Static helper methods for data stream handling.
 */
public class DataStreamUtil
{
	/**
	 * Reads a length from the reader and returns the string of that length.
	 * @param reader A LittleEndianReader.
	 * @param encoding Character encoding.
	 */
	public static String readRemaining(LittleEndianReader reader, Charset encoding) throws Exception
	{
		// A length prefix is read first, then exactly that many bytes are decoded.
		long length = reader.read();
		return reader.readString((int) length, encoding);
	}

	/**
	 * Writes a string into the output as NUL-terminated C string.
	 * @param output Packet consumer.
	 * @param message String to write.
	 * @param encoding Character encoding.
	 */
	public static void writeCString(PacketOutput output, String message, Charset encoding) throws Exception
	{
		// The terminator is appended before encoding, so it passes through the same charset. In a
		// single-byte charset or UTF-8 it becomes one zero byte.
		output.write(message + (char)0x00, encoding);
	}

	/**
	 * Reads a little endian long value at the current stream location and returns it.
	 * @param  reader A LittleEndianReader.
	 * @return The long read.
	 */
	public static long readLittleEndianLong(LittleEndianReader reader) throws IOException
	{
		long lo = (long)reader.readUnsignedByte();
		long mi = (long)reader.readUnsignedByte();
		long hi = (long)reader.readUnsignedByte();
		long hh = (long)reader.readUnsignedByte();

		// Unsigned bytes shifted as longs keep the result in 0..0xFFFFFFFF and never negative. For
		// example, bytes 01 02 03 04 give 0x04030201.
		return (hh << 24) | (hi << 16) | (mi << 8) | lo;
	}

	/**
	 * Reads a terminated protocol string byte array and converts it to
	 * the specified encoding.
	 * @param reader A LittleEndianReader.
	 * @param encoding The character encoding.
	 * @param terminatorLength The number of terminating bytes.
	 * @returns The decoded string.
	 */
	public static String readTerminatedString(LittleEndianReader reader, Charset encoding, int terminatorLength) throws IOException
	{
		// Reads until terminatorLength consecutive zero bytes. A shorter zero run is written back
		// into the data, followed by the non-zero byte that ended it. With terminatorLength 2, the
		// bytes 41 00 42 00 00 give the data 41 00 42. If the stream ends first, everything read
		// so far is returned.
		ByteArrayOutputStream dataAvailable = new ByteArrayOutputStream();
		int zeroCount = 0;
		while (reader.isAvailable())
		{
			int b = reader.readUnsignedByte();

			if (b == 0)
			{
				zeroCount = 1;
				for (int i = 1; i < terminatorLength; i++)
				{
					int c = reader.readUnsignedByte();
					if (c != 0)
					{
						zeroCount = 0;
						for (int j = 0; j < i; j++)
						{
							dataAvailable.write(0);
						}
						dataAvailable.write(c);
						break;
					}
				}

				if (zeroCount != 0)
				{
					break;
				}
				continue;
			}
			dataAvailable.write(b);
		}
		byte[] bytes = dataAvailable.toByteArray();
		return LittleEndianReader.decodeString(bytes, 0, bytes.length, encoding);
	}

	/**
	 * 0xFFFFFF is 16777215, the largest unsigned 24-bit value.
	 */
	public static long MAX_UINT24 = 0xFFFFFF;
}

package RenvaNo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HexFormat;

// Hex text, file and stream helpers of the crypto components.
class StreamUtils
{
	// replaces the content of out with the hex text of the first length bytes
	static void encodeText(byte[] data, int length, ByteBuffer out)
	{
		out.setText(HexFormat.of().formatHex(data, 0, Math.min(length, data.length)));
	}

	// replaces the content of out with the bytes of the hex text
	static void decodeText(String text, ByteBuffer out)
	{
		try
		{
			out.setBytes(HexFormat.of().parseHex(text.replaceAll("\\s", "")));
		}
		catch (IllegalArgumentException x)
		{
			throw new CryptoException(x, 112, "Invalid hex data: " + x.getMessage());
		}
	}

	static boolean isHexChar(char c)
	{
		return "0123456789abcdefABCDEF".indexOf(c) >= 0;
	}

	static boolean fileExists(String path)
	{
		return new File(path).exists();
	}

	static long fileSize(String path)
	{
		return new File(path).length();
	}

	static void readAll(InputStream in, ByteBuffer out)
	{
		try
		{
			out.setBytes(in.readAllBytes());
		}
		catch (IOException x)
		{
			throw new CryptoException(x, 104, "An I/O exception has occurred: " + CryptoException.messageOf(x));
		}
	}
}

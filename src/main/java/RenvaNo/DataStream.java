package RenvaNo;

import java.io.IOException;
import java.io.OutputStream;

// Data channel of a stream operation: the text written to it goes to an output stream (one byte a char); carries the logger.
public class DataStream
{
	private OutputStream out;
	private DiagnosticLogger logger;

	public DiagnosticLogger getLogger()
	{
		return logger;
	}

	// the text for the channel (0: the data)
	public void writeText(int channel, String text)
	{
		try
		{
			out.write(ByteCodec.toBytes(text));
		}
		catch (IOException x)
		{
			throw new CryptoException(x, 304, "Error writing data.");
		}
	}
}

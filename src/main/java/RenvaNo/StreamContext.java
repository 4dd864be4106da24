package RenvaNo;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

// Task of a StreamProcessor: the entry header (its encryption type), the input streams and the output sinks.
public class StreamContext
{
	public long encryptionType;
	private Input[] streams;
	private OutputSink[] sinks;

	public Input getStream(int index)
	{
		return streams[index];
	}

	public OutputSink getSink(int index)
	{
		return sinks[index];
	}

	// an input whose read errors are thrown unchecked
	public static class Input extends FilterInputStream
	{
		Input(InputStream in)
		{
			super(in);
		}

		@Override
		public int read(byte[] b, int off, int len)
		{
			try
			{
				return super.read(b, off, len);
			}
			catch (IOException x)
			{
				throw new UncheckedIOException(x);
			}
		}
	}
}

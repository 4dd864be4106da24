package RenvaNo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

// Byte output over a stream; write errors are thrown unchecked.
public class OutputSink {
	private final OutputStream stream;

	public OutputSink(OutputStream stream, Object options) {
		this.stream = stream;
	}

	public void write(int b) {
		try {
			stream.write(b);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public void write(byte[] data, int offset, int length) {
		try {
			stream.write(data, offset, length);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}

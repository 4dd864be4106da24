package RenvaNo;

import java.io.IOException;
import java.io.OutputStream;

// Base of compressing output streams: header, deflated body, trailer.
abstract class CompressedStreamBase extends OutputStream {
	protected OutputSink sink;
	protected DeflaterStream deflater;
	protected boolean closed;
	private boolean started = false;

	protected abstract void writeHeader() throws IOException;

	protected abstract void writeTrailer() throws IOException;

	// little-endian 32-bit value
	protected void writeIntLE(int value) {
		for (int i = 0; i < 4; i++)
			sink.write((value >>> (8 * i)) & 0xFF);
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] bs, int off, int len) throws IOException {
		if (closed)
			throw new IOException("Stream is closed.");
		if (!started) {
			started = true;
			writeHeader();
		}
		deflater.write(bs, off, len);
	}

	@Override
	public void close() throws IOException {
		if (closed)
			return;
		if (!started) {
			started = true;
			writeHeader();
		}
		deflater.finish();
		writeTrailer();
		closed = true;
	}
}

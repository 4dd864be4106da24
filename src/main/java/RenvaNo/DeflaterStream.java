package RenvaNo;

import java.util.zip.Deflater;

// Raw deflate (RFC 1951) encoder writing to an OutputSink.
class DeflaterStream {
	private final OutputSink sink;
	private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	private final byte[] chunk = new byte[8192];

	DeflaterStream(OutputSink sink) {
		this.sink = sink;
	}

	public void write(byte[] data, int offset, int length) {
		deflater.setInput(data, offset, length);
		while (!deflater.needsInput())
			drain();
	}

	public void finish() {
		deflater.finish();
		while (!deflater.finished())
			drain();
		deflater.end();
	}

	private void drain() {
		int n = deflater.deflate(chunk);
		if (n > 0)
			sink.write(chunk, 0, n);
	}
}

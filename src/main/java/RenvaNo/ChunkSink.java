package RenvaNo;

// An output stream that spreads what is written over archive segments.
interface ChunkSink {
	long getStart();

	void setStart(long value);

	java.io.OutputStream getStream();

	long getTotalWritten();
}

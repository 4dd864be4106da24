package RenvaNo;

// Receives the bytes of each archive segment: opened, written in pieces, finished with the whole segment.
interface SegmentStore {
	java.io.OutputStream open(int index, long type);

	void write(int index, byte[] data, int offset, int length);

	void finish(int index, byte[] data);
}

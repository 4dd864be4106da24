/*
 * Splits one byte stream across a sequence of segments whose order comes from index.cursor and
 * whose lengths and types come from the element list. Each segment is opened in the store and
 * filled until its length is reached. It is then closed by handing the store the bytes buffered
 * for it, and zero-length segments are passed through as soon as the cursor reaches them. The
 * write methods, openSegment, closeSegment and skipEmpty share the segment index, the per-segment
 * count and the open flag, so a segment must be opened before bytes land in it and closed before
 * the index moves on.
 */
package RenvaNo;

import java.io.IOException;

class ChunkedOutputStream extends java.io.OutputStream implements ChunkSink {
    
    private SegmentStore store = null;
    private OffsetIndex index = null;
    private ElementList elements = null;
    /**
     * Holds only the current segment's bytes; openSegment resets it and closeSegment passes its
     * contents to store.finish.
     */
    private ByteAccumulator buffer = new ByteAccumulator();
    private long start = 0;
    private int segmentIndex = 0;
    private long segmentWritten = 0;
    /**
     * Counts bytes across every segment; close does not reset it.
     */
    private long totalWritten = 0;
    private boolean inSegment = false;
    private long segmentSize = 0;
    private java.io.OutputStream segmentStream = null;
    
    public ChunkedOutputStream(OffsetIndex index, ElementList elements, SegmentStore store) {
        super();
        this.store = store;
        this.index = index;
        this.elements = elements;
    }

    @Override
    public void write(int b) throws IOException {
        // A byte that arrives with no open segment first skips zero-length segments, so it lands
        // in the next segment that has room.
        if (!inSegment) {
            skipEmpty();
            openSegment();
        }
        if (segmentStream != null) {
        	segmentStream.write(b);
        }
        buffer.write(b);
        ++segmentWritten;
        ++totalWritten;
        if (segmentWritten == segmentSize) {
            closeSegment();
            skipEmpty();
        }
    }
    
    @Override
    public void write(byte[] bytes, int offset, int count) {
        int start = offset;
        int toWrite = count;
        // Example with segment lengths 3, 0 and 2 and a 4-byte write: three bytes fill segment 0,
        // which closes, and skipEmpty passes the empty segment 1; the next pass opens segment 2
        // and writes the last byte, leaving that segment open with one byte still expected.
        while (toWrite != 0) {
            // Bytes left once every cursor entry is used are dropped; the loop also ends here
            // after openSegment finds nothing left to open.
            if (segmentIndex >= index.cursor.size()) {
                break;
            }
            if (inSegment) {
                long avail = segmentSize - segmentWritten;
                long writing = (toWrite < avail) ? toWrite : avail;
                if (segmentStream != null) {
                    try {
                        segmentStream.write(bytes, start, (int)writing);
                    } catch (IOException ex) {
                        throw new CodecException(ex);
                    }
                }
                buffer.write(bytes, start, (int)writing);
                int elementIndex = index.cursor.get(segmentIndex);
                store.write(elementIndex, bytes, start, (int)writing);
                start += writing;
                segmentWritten += writing;
                totalWritten += writing;
                avail -= writing;
                toWrite -= writing;
                if (avail == 0) {
                    closeSegment();
                    skipEmpty();
                }
            } else {
                skipEmpty();
                openSegment();
            }
        }
    }
    
    private void openSegment() {
        segmentWritten = 0;
        buffer.reset();
        // Past the last cursor entry the open flag stays false, which is how the write loop
        // reaches its end check.
        if (segmentIndex >= index.cursor.size()) {
        	return;
        }
        int elementIndex = index.cursor.get(segmentIndex);
        SegmentEntry element = elements
            .elementAt(elementIndex);
        segmentSize = element.length;
        segmentStream = store.open(elementIndex, element.type);
        inSegment = true;
    }
    
    private void closeSegment() {
        int elementIndex = index.cursor.get(segmentIndex);
        byte[] bytes = buffer.toByteArray();
        store.finish(elementIndex, bytes);
        segmentStream = null;
        ++segmentIndex;
        segmentWritten = 0;
        segmentSize = 0;
        inSegment = false;
    }
    
    // Zero-length segments are opened and closed at once so they still reach the store.
    private void skipEmpty() {
        while (segmentIndex < index.cursor.size()) {
            int elementIndex = index.cursor.get(segmentIndex);
            SegmentEntry current =
                elements.elementAt(elementIndex);
            if (current.length != 0) {
                break;
            } else {
                openSegment();
                closeSegment();
            }
        }
    }

    @Override
    public void close() throws CodecException {
        try {
            super.close();
        } catch (IOException ex) {
            throw new CodecException(ex);
        }
        segmentStream = null;
        // Rewinds to the first cursor entry, so a later write starts the segment sequence again;
        // totalWritten and start are kept.
        segmentIndex = 0;
        segmentWritten = 0;
        segmentSize = 0;
        inSegment = false;
    }

    @Override
    public void flush() {}
        
    @Override
    public long getStart() {
        return start;
    }

    @Override
    public void setStart(long value) {
        start = value;
    }

    @Override
    public java.io.OutputStream getStream() {
        return this;
    }

    @Override
    public long getTotalWritten() {
        return totalWritten;
    }
    
}

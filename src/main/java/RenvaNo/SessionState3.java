package RenvaNo;

/**
 * Holds a text buffer together with an index and an offset
 */
public class SessionState3 implements Cloneable {

    private ByteBuffer writer;

    private int lastIndex;

    private int offset;

    /**
     * Initialize the object
     *
     */
    public SessionState3() {
        // reset runs here, so a new object starts with lastIndex -1, offset 0 and an empty buffer.
        this.writer = new ByteBuffer();
        reset();
    }

    /**
     * Reinitialize the internal buffer
     *
     */
    public void reset() {
        lastIndex = -1;
        offset = 0;
        writer.clear();
    }

    /**
     * Append text to the current writer
     *
     * @param text The text to append
     */
    public void write( String text ) {
        writer.append( text );
    }

    /**
     * Sets the offset
     *
     * @param index The new offset
     */
    public void setOffset( int index ) {
        offset = index;
    }

    /**
     * Delegates to Object.clone
     *
     * @return The result of Object.clone
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow: the copy shares this writer, so write or reset on one changes
        // the text the other sees.
        return super.clone();
    }
}

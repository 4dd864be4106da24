package RenvaNo;

public class StateHolder implements Cloneable {
    private TextBuffer tempBuf = new TextBuffer( );
    private TextBuffer tempBuf2 = new TextBuffer( );
    private long timestamp;
    private boolean dirty;
    private TextBuffer label = new TextBuffer( );

    public StateHolder ( ) {
        this.dirty = false;
        this.timestamp = 0L;
    }

    public String getLabel ( ) {
        return this.label.getText( );
    }

    @Override
    public Object clone ( ) throws CloneNotSupportedException {
        return super.clone( );
    }
}

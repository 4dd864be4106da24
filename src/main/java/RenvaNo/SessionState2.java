/*
 * Holds one request session's text state in ByteBuffer fields, alongside flags, counters and times
 * as plain scalars. reset returns the scalars to their starting values and clears the buffers it
 * lists. The constructor calls reset, so a new object starts in that same state. Getters return
 * each buffer's current value.
 */
package RenvaNo;

public class SessionState2 implements Cloneable {
    private ByteBuffer name = new ByteBuffer();

    private ByteBuffer endpoint = new ByteBuffer();

    private boolean ready;

    private ByteBuffer token = new ByteBuffer();

    private ByteBuffer header = new ByteBuffer();

    private ByteBuffer cookies = new ByteBuffer();

    private ByteBuffer bodyHolder = new ByteBuffer();

    private ByteBuffer status = new ByteBuffer();

    private ByteBuffer body = new ByteBuffer();

    private long startTime;

    private ByteBuffer cookieJar = new ByteBuffer();

    private ByteBuffer errors = new ByteBuffer();

    private ByteBuffer warnings = new ByteBuffer();

    private ByteBuffer messages = new ByteBuffer();

    private boolean finished;

    private boolean aborted;

    private int retryCount;

    /**
     * getStatus returns this field, not the status buffer; it is -1 after reset.
     */
    private int statusCode;

    private ByteBuffer responseHeaders = new ByteBuffer();

    private ByteBuffer trailers = new ByteBuffer();

    /**
     * Like statusCode, it is -1 after reset.
     */
    private long deadline;

    private ByteBuffer payload = new ByteBuffer();

    private boolean closed;

    private ByteBuffer path = new ByteBuffer();

    private int attempts;

    private ByteBuffer query = new ByteBuffer();

    public SessionState2() {
        reset();
    }

    /**
     * Resets the fields
     */
    public void reset() {
        this.ready = false;
        this.startTime = 0;
        this.finished = false;
        this.aborted = false;
        this.retryCount = 0;
        // statusCode and deadline go back to -1 rather than 0, while every other scalar returns to
        // 0 or false.
        this.statusCode = -1;
        this.deadline = -1;
        this.closed = false;
        this.attempts = 0;

        // clear the fields
        this.name.clear();
        this.endpoint.clear();
        this.cookies.clear();
        this.header.clear();
        this.token.clear();
        this.body.clear();
        this.status.clear();
        this.bodyHolder.clear();
        this.cookieJar.clear();
        this.errors.clear();
        this.warnings.clear();
        this.messages.clear();
        this.responseHeaders.clear();
        this.trailers.clear();
        this.payload.clear();
        this.path.clear();
    }

    public String getName() {
        return this.name.getValue();
    }

    public String getEndpoint() {
        return this.endpoint.getValue();
    }

    public boolean isReady() {
        return this.ready;
    }

    public String getToken() {
        return this.token.getValue();
    }

    /**
     * Returns the header.
     * 
     * @return String
     */
    public String getHeader() {
        return header.getValue();
    }

    /**
     * Sets the header.
     * 
     * @param header
     *            The header to set
     */
    public void setHeader(String header) {
        this.header.setValue(header);
    }

    /**
     * Returns the body.
     * 
     * @return String
     */
    public String getBody() {
        return body.getValue();
    }

    /**
     * Sets the body.
     * 
     * @param body
     *            The body to set
     */
    public void setBody(String body) {
        this.body.setValue(body);
    }

    public int getStatus() {
        return this.statusCode;
    }

    public String getPath() {
        return this.path.getValue();
    }

    public String getQuery() {
        return this.query.getValue();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy shares every ByteBuffer with the original, and
        // setting or clearing a buffer through one shows through the other; only the scalars are
        // copied.
        return super.clone();
    }
}

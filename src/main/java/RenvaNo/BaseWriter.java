package RenvaNo;

// Base of feed-writer components: output options, flags, id and link, configuration properties, and the events
// of the component's connection (no-ops here; subclasses pass them on).
public abstract class BaseWriter {
	public static final byte[] DEFAULT_BYTES = BaseCrypto.DEFAULT_BYTES;
	protected final OutputOptions options = new OutputOptions();
	// per transfer direction (0 = up, 1 = down): the expected size, for progress
	protected final TransferSpec[] specs = { new TransferSpec(), new TransferSpec() };
	protected boolean closed = false;
	private long flags = 0;

	static class TransferSpec {
		long total = -1;

		String describe(long done) {
			return total > 0 ? (done * 100 / total) + "%" : done + " bytes";
		}
	}

	protected BaseWriter(Object connection, Object writer) {
	}

	public void setFlags(long flags) {
		this.flags = flags;
	}

	public void close(boolean force) {
		closed = true;
	}

	public abstract void reset() throws CodecException;

	public abstract void setId(String id);

	public abstract String getId();

	public abstract void setLink(String link);

	public abstract String getLink();

	// a configuration property (read when the request has no value); none is known here
	protected String handleProperty(PropertyRequest request) throws CodecException {
		throw new CodecException(101, "Unknown configuration setting: " + request.getName());
	}

	public String config(String setting) throws CodecException {
		int eq = setting.indexOf('=');
		return handleProperty(eq < 0 ? new PropertyRequest(setting.trim(), null) : new PropertyRequest(setting.substring(0, eq).trim(), setting.substring(eq + 1)));
	}

	// events
	public void writeString(int code, String text) {
	}

	public void writeStringInt(String name, int code, String text, String extra) {
	}

	// the connection was closed (code, description)
	public void writeStringCode(int code, String text) {
		closed = true;
	}

	public void writeCount(int direction) {
	}

	public void writeBlock(int direction, long bytes, byte[] data) {
	}

	public void writeByte(int direction) {
	}

	public void writeTagged(int level, String message) {
	}

	public void writePair(String field, String value) {
	}

	public void writeFlags(String location, boolean[] accept) {
	}

	public void writeRecord(String name, String value, String expires, String domain, String path, boolean secure) {
	}

	public void writeNamedTagged(String version, int code, String text) {
	}

	public void writeTriple(int level, String message, String type) {
	}
}

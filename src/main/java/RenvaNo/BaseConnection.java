package RenvaNo;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

// HTTP connection base of the Azure Files connector. A request is set up piece by piece (URL parameters, header
// entries, then the header block as "content type", the authorization as "request body", the path, the bytes) and
// sent by finishRequest; an error status goes to checkErrorCode and parseErrorResponse. Settings by name: config.
public abstract class BaseConnection {
	protected boolean useSharedKey = true;
	protected int maxBlockSize = 4194304;
	protected long bytesWritten = 0;
	protected boolean streamed = false; // the response went to a stream of the caller's, not to memory
	protected final ByteBuffer rangeHeader = new ByteBuffer();
	protected final Vector urlParams = new Vector();
	protected final Vector requestHeaders = new Vector();
	protected final ResponseDocument xmlReader = new ResponseDocument();
	private String headerBlock = "", authorization = "", path = "";
	private byte[] body = EmptyBytes.EMPTY;
	private final ByteBuffer response = new ByteBuffer();
	private HttpResponse<byte[]> last = null;
	private HttpClient client = null;
	private long writing = -1; // length of the range being written, between setOffset and endWrite
	private int chunks = 0, logLevel = 1;

	public BaseConnection(Object application, Object configuration) {
	}

	// "Name=Value" sets a setting, "Name" reads it
	public String config(String setting) throws CryptoException {
		int p = setting.indexOf('=');
		return getProperty(p < 0 ? new PropertyRequest(setting, null) : new PropertyRequest(setting.substring(0, p), setting.substring(p + 1)));
	}

	protected String getProperty(PropertyRequest request) throws CryptoException {
		if (request.isNamed("MaxBlockSize") || request.isNamed("FragmentSize") && request.isRead()) {
			if (request.isRead())
				return "" + maxBlockSize;
			maxBlockSize = request.getInt();
		} else if (request.isNamed("LogLevel")) {
			if (request.isRead())
				return "" + logLevel;
			logLevel = request.getInt();
		} else
			throw new CryptoException(202, "Unknown config property name \"" + request.getName() + "\".");
		return "";
	}

	public void reset() {
		clearState();
		headerBlock = authorization = path = "";
		rangeHeader.clear();
		response.clear();
		last = null;
		bytesWritten = 0;
	}

	// the extra header lines sent with the request
	public String getContentType() {
		return headerBlock;
	}

	public void setContentType(String value) {
		headerBlock = value == null ? "" : value;
	}

	public void setRange(String value) {
		rangeHeader.set(value);
	}

	// the Authorization header's value
	public String getRequestBody() {
		return authorization;
	}

	public void setRequestBody(String value) {
		authorization = value == null ? "" : value;
	}

	protected void setPath(String url) {
		path = url;
	}

	// replaces the query of the request URL
	protected void setQueryString(String query) {
		int q = path.indexOf('?');
		path = (q < 0 ? path : path.substring(0, q)) + (query.isEmpty() ? "" : "?" + query);
	}

	protected void addQueryParam(String name, String value) {
		urlParams.add(new NameValue(name, value));
	}

	protected void addHeader(String name, String value) {
		requestHeaders.add(new NameValue(name, value));
	}

	protected static boolean containsName(Vector pairs, String name) {
		for (Object o : pairs)
			if (((NameValue) o).getName().equalsIgnoreCase(name))
				return true;
		return false;
	}

	protected void splitInto(String text, String separator, StringList pieces) {
		for (String piece : text.split(java.util.regex.Pattern.quote(separator)))
			if (!piece.isEmpty())
				pieces.add(piece);
	}

	protected static int lengthOf(String s) {
		return s == null ? 0 : s.length();
	}

	protected static long sizeOf(ChunkBuffer chunk) {
		return chunk == null ? 0 : chunk.getLength();
	}

	// data without a file name is in memory and can be sent whole
	protected static boolean isBufferable(String file) {
		return lengthOf(file) == 0;
	}

	// the HTTP verb that starts the string to sign
	protected void appendResourcePath(int method, ByteBuffer out) {
		out.append(RestComponent.METHODS[method]);
	}

	protected void writeBytes(byte[] data, int offset, int length) {
		body = Arrays.copyOfRange(data, offset, offset + length);
	}

	protected void sendText(String target, int method, String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		sendPayload(target, method, data, data.length, false);
	}

	// a range of length bytes is being written: a ChunkListener is told when its request is done
	protected void setOffset(long length) {
		writing = length;
	}

	protected void endWrite() {
		writing = -1;
	}

	// Writes data through writeChunk in blocks of maxBlockSize bytes.
	protected void writeInBlocks(byte[] data) {
		bytesWritten = 0;
		chunks = 0;
		for (int offset = 0; offset < data.length; offset += maxBlockSize) {
			ChunkBuffer chunk = new ChunkBuffer();
			int length = Math.min(maxBlockSize, data.length - offset);
			chunk.set(Arrays.copyOfRange(data, offset, offset + length), length);
			writeChunk(chunk, offset);
		}
	}

	// Sends the request (method: 1 GET, 2 POST, 3 DELETE, 4 HEAD, 5 PUT); with parse, an XML response is read into xmlReader.
	protected void finishRequest(int method, boolean parse) {
		if (client == null)
			client = RestComponent.newClient();
		String headers = headerBlock + (authorization.length() > 0 ? "\r\nAuthorization: " + authorization : "");
		last = RestComponent.exchange(client, RestComponent.METHODS[method], path, headers, body);
		response.setBytes(last.body());
		if (last.statusCode() >= 400) {
			checkErrorCode();
			parseErrorResponse(response);
		}
		if (parse) {
			xmlReader.load(response.getText());
			xmlReader.parse();
		}
		boolean[] cancel = {false};
		if (writing >= 0 && this instanceof ChunkListener)
			((ChunkListener) this).onChunk(++chunks, (int) writing, cancel);
		if (cancel[0])
			throw new CryptoException(304, "Upload cancelled.");
	}

	// finishRequest sends the request whole, so nothing is left to flush
	protected void flushStream() {
	}

	protected void closeStream() {
		client = null;
	}

	protected void clearState() {
		urlParams.clear();
		requestHeaders.clear();
		body = EmptyBytes.EMPTY;
	}

	public String getHeader(String name) {
		return last == null ? "" : last.headers().firstValue(name).orElse("");
	}

	protected String readResponseBody() {
		return response.getText();
	}

	protected byte[] getResponseBytes() {
		return response.getBytes();
	}

	// the Message of an XML error body, else the body
	protected String formatBody(String text) {
		ResponseDocument doc = new ResponseDocument();
		doc.load(text);
		try {
			doc.parse();
			if (doc.has("/Error/Message"))
				return doc.getValue();
		} catch (CryptoException ignore) {
		}
		return text.trim();
	}

	protected void beginErrorParse() {
		xmlReader.load("");
	}

	protected void seekElement(String path) {
		xmlReader.select(path);
	}

	protected boolean hasElement(String path) {
		return xmlReader.has(path);
	}

	protected String readText() {
		return xmlReader.getValue();
	}

	protected abstract void writeChunk(ChunkBuffer input, long offset);

	protected abstract void sendPayload(String target, int method, byte[] data, int length, boolean parse);

	protected abstract void checkErrorCode();

	protected abstract void parseErrorResponse(ByteBuffer response);
}

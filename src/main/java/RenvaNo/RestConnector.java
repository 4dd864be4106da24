package RenvaNo;

import java.util.Vector;

// REST client base of the Dropbox connector: RestComponent under the names the Dropbox code uses.
public abstract class RestConnector extends RestComponent {
	protected boolean initialized = false; // set once reset after construction, like oauthEnabled
	protected boolean keepHeaders = false; // keep the URL parameters and extra headers for the next request
	protected final Vector urlParams = queryParams;
	protected final ResponseDocument parser = jsonParser;

	public RestConnector(Object parent, Object configuration) {
		super(parent, configuration);
	}

	public void resetState() {
		resetComponent();
		initialized = true;
	}

	protected abstract void uploadChunk(DataBuffer chunk, long offset);

	protected abstract void executeRequest(String url, int method, byte[] body, int length, boolean parse);

	protected abstract void processErrorResponse(ByteBuffer response);

	@Override
	protected void uploadFragment(DataBuffer data, long totalSize) {
		uploadChunk(data, uploadOffset);
	}

	@Override
	protected void sendHttpRequest(String url, int method, byte[] body, int length, boolean parse) {
		executeRequest(url, method, body, length, parse);
	}

	@Override
	protected void handleErrorResponse(ByteBuffer response) {
		processErrorResponse(response);
	}

	protected void addParam(String name, String value) {
		addQueryParam(name, value);
	}

	protected void split(String text, String separator, StringList pieces) {
		splitInto(text, separator, pieces);
	}

	protected boolean hasXPath(String path) {
		return trySelect(path);
	}

	protected String getXValue() {
		return getCurrentValue();
	}

	protected void setUrl(String url) {
		setRequestUrl(url);
	}

	protected void setPostData(byte[] data, int offset, int length) {
		setRequestBody(data, offset, length);
	}

	protected void sendRequest(int method, boolean parse) {
		transmit(method, parse);
	}

	protected void clearHeaders() {
		urlParams.clear();
		setOtherHeaders("");
	}

	protected void clearPostData() {
		setRequestBody(EmptyBytes.EMPTY, 0, 0);
	}

	protected void resetRequest() {
		finishRequest();
	}

	protected static int strLength(String s) {
		return s == null ? 0 : s.length();
	}

	// compares the first n characters, like strncmp
	protected static int compare(String a, String b, int n) {
		String x = a == null ? "" : a, y = b == null ? "" : b;
		return x.substring(0, Math.min(n, x.length())).compareTo(y.substring(0, Math.min(n, y.length())));
	}
}

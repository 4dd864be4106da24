package RenvaNo;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Vector;

// REST client base of the cloud connectors: one request at a time (URL with query parameters, authorization,
// content type, extra header lines, body), its response kept and parsed on demand, settings by name (config), and
// the hooks a connector fills in. The ServiceURL setting sends every request to another scheme and host (a stand-in).
public abstract class RestComponent {
	static final String[] METHODS = {"GET", "GET", "POST", "DELETE", "HEAD", "PUT"};

	protected int fragmentSize = -1;
	protected long uploadOffset = 0;
	protected boolean oauthEnabled = false; // set once reset after construction: the connector sets its OAuth endpoints again
	protected boolean keepAlive = false;
	protected Vector queryParams = new Vector();
	protected final ResponseDocument jsonParser = new ResponseDocument();
	private String url = "", authorization = "", contentType = "", otherHeaders = "", serviceUrl = "";
	private int dataFormat = 0, logLevel = 1;
	private byte[] body = EmptyBytes.EMPTY;
	private final ByteBuffer response = new ByteBuffer();
	private HttpClient client = null;

	public RestComponent(Object parent, Object configuration) {
	}

	static HttpClient newClient() {
		return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
	}

	// Sends one request with "Name: value" header lines; a request that cannot be made is error 301.
	static HttpResponse<byte[]> exchange(HttpClient client, String method, String url, String headerLines, byte[] body) {
		try {
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).method(method, HttpRequest.BodyPublishers.ofByteArray(body));
			for (String line : headerLines.split("\r?\n")) {
				int p = line.indexOf(':');
				if (p > 0)
					request.header(line.substring(0, p).trim(), line.substring(p + 1).trim());
			}
			return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		} catch (IOException | IllegalArgumentException ex) {
			throw new CryptoException(ex, 301, CryptoException.describe(ex));
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new CryptoException(ex, 301, "Interrupted.");
		}
	}

	// "Name=Value" sets a setting, "Name" reads it
	public String config(String setting) throws CryptoException {
		int p = setting.indexOf('=');
		return handleProperty(p < 0 ? new PropertyRequest(setting, null) : new PropertyRequest(setting.substring(0, p), setting.substring(p + 1)));
	}

	protected String handleProperty(PropertyRequest request) throws CryptoException {
		if (request.matches("ServiceURL")) {
			if (request.isGet())
				return serviceUrl;
			serviceUrl = request.getValue().trim().replaceAll("/+$", "");
		} else if (request.matches("FragmentSize")) {
			if (request.isGet())
				return "" + fragmentSize;
			fragmentSize = request.getIntValue();
		} else if (request.matches("LogLevel")) {
			if (request.isGet())
				return "" + logLevel;
			logLevel = request.getIntValue();
		} else
			throw new CryptoException(202, "Unknown config property name \"" + request.getName() + "\".");
		return "";
	}

	public void resetComponent() {
		url = authorization = contentType = otherHeaders = serviceUrl = "";
		body = EmptyBytes.EMPTY;
		queryParams.clear();
		response.clear();
		resetParser();
		fragmentSize = -1;
		uploadOffset = 0;
		dataFormat = 0;
		oauthEnabled = true;
	}

	public String getAuthorization() {
		return authorization;
	}

	public void setAuthorization(String value) {
		authorization = value == null ? "" : value;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String value) {
		contentType = value == null ? "" : value;
	}

	// 1: JSON responses are asked for
	public void setDataFormat(int format) {
		dataFormat = format;
	}

	public String getOtherHeaders() {
		return otherHeaders;
	}

	// extra header lines ("Name: value", separated by CRLF) of the next request
	public void setOtherHeaders(String value) {
		otherHeaders = value == null ? "" : value;
	}

	protected void setRequestUrl(String value) {
		url = value;
	}

	protected void setRequestBody(byte[] data, int offset, int length) {
		body = Arrays.copyOfRange(data, offset, offset + length);
	}

	protected void addQueryParam(String name, String value) {
		queryParams.add(new ParamPair(name, value));
	}

	protected void splitInto(String text, String separator, StringList pieces) {
		for (String piece : text.split(java.util.regex.Pattern.quote(separator)))
			if (!piece.isEmpty())
				pieces.add(piece);
	}

	// Sends the request as set up (method: 1 GET, 2 POST, 3 DELETE, 4 HEAD, 5 PUT). An error status goes to
	// handleErrorResponse; with parse, a JSON response is read for trySelect.
	protected void transmit(int method, boolean parse) {
		StringBuilder headers = new StringBuilder();
		if (authorization.length() > 0)
			headers.append("Authorization: ").append(authorization).append("\r\n");
		if (contentType.length() > 0)
			headers.append("Content-Type: ").append(contentType).append("\r\n");
		if (dataFormat == 1)
			headers.append("Accept: application/json\r\n");
		headers.append(otherHeaders);
		String target = serviceUrl.length() > 0 ? url.replaceFirst("^[A-Za-z]+://[^/]+", serviceUrl) : url;
		if (client == null)
			client = newClient();
		HttpResponse<byte[]> r = exchange(client, METHODS[method], target, headers.toString(), body);
		response.setBytes(r.body());
		if (r.statusCode() >= 400)
			handleErrorResponse(response);
		if (parse) {
			jsonParser.load(response.getText());
			jsonParser.parse();
		}
	}

	protected byte[] getResponseBytes() {
		return response.getBytes();
	}

	// the parsed response's value at path; fails when there is none
	protected String valueAt(String path) {
		jsonParser.select(path);
		return getCurrentValue();
	}

	protected boolean trySelect(String path) {
		return jsonParser.has(path);
	}

	protected String getCurrentValue() {
		return jsonParser.getValue();
	}

	protected void resetParser() {
		jsonParser.load("");
	}

	// drops the connection; the next request opens a new one
	protected void disconnect() {
		client = null;
	}

	protected void clearRequest() {
		url = "";
		body = EmptyBytes.EMPTY;
		queryParams.clear();
	}

	protected void finishRequest() {
		otherHeaders = "";
	}

	// Uploads data through uploadFragment in fragments of FragmentSize bytes (4 MiB when not set).
	protected void uploadInFragments(byte[] data) {
		int size = fragmentSize > 0 ? fragmentSize : 4194304;
		uploadOffset = 0;
		do {
			int length = (int) Math.min(size, data.length - uploadOffset);
			DataBuffer fragment = new DataBuffer();
			fragment.set(Arrays.copyOfRange(data, (int) uploadOffset, (int) uploadOffset + length), length);
			uploadFragment(fragment, data.length);
		} while (uploadOffset < data.length);
	}

	// Digest (e.g. "sha1", "sha256") of the named file, or of the bytes given so far: with more, data is kept in
	// pending for the next call; else the digest of pending and data goes to digest (base64 or hex) and pending is emptied.
	protected void computeHash(String algorithm, String file, DataBuffer data, DataBuffer pending, boolean more, boolean base64, ByteBuffer digest) {
		byte[] all = Arrays.copyOf(pending.getData(), pending.getLength() + data.getLength());
		System.arraycopy(data.getData(), 0, all, pending.getLength(), data.getLength());
		if (more) {
			pending.set(all, all.length);
			return;
		}
		pending.clear();
		try {
			byte[] hash = MessageDigest.getInstance(algorithm.toUpperCase().replaceFirst("^SHA(\\d)", "SHA-$1")).digest(file.length() > 0 ? Files.readAllBytes(Paths.get(file)) : all);
			StringBuilder hex = new StringBuilder();
			for (byte b : hash)
				hex.append(String.format("%02x", b));
			digest.set(base64 ? Base64.getEncoder().encodeToString(hash) : hex.toString());
		} catch (Exception ex) {
			throw new CryptoException(ex, 300, CryptoException.describe(ex));
		}
	}

	protected abstract void uploadFragment(DataBuffer data, long totalSize);

	protected abstract void sendHttpRequest(String url, int method, byte[] body, int length, boolean parse);

	protected abstract void handleErrorResponse(ByteBuffer response);
}

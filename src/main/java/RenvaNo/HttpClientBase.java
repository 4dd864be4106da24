package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// HTTP client component base: one request at a time over the JDK's HttpURLConnection.
class HttpClientBase {
	private String url = "";
	private byte[] requestBody = null;
	private String contentType = "";
	private String accept = "";
	private int httpMethod = 1; // 1 = GET, 2 = POST
	private int timeout = 60;
	private boolean keepAlive = false;
	private volatile HttpURLConnection current = null;

	HttpClientBase(Object listener, Object source) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRequestBody(byte[] data, int offset, int length) {
		requestBody = ByteCodec.subArray(data, offset, length);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setAccept(String accept) {
		this.accept = accept;
	}

	public void setHttpMethod(int method) {
		this.httpMethod = method;
	}

	// seconds; 0 waits without limit
	public void setTimeout(int seconds) {
		this.timeout = seconds;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public String getRemoteHost() {
		try {
			return new URL(url).getHost();
		} catch (IOException ex) {
			return "";
		}
	}

	public int getRemotePort() {
		try {
			URL u = new URL(url);
			return u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
		} catch (IOException ex) {
			return 0;
		}
	}

	// Sends the request as set up and returns the response body; a status other than 2xx is an error.
	public byte[] getRequestData() throws CryptoException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			current = conn;
			conn.setConnectTimeout(timeout * 1000);
			conn.setReadTimeout(timeout * 1000);
			conn.setRequestMethod(httpMethod == 2 ? "POST" : "GET");
			conn.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");
			if (accept.length() > 0)
				conn.setRequestProperty("Accept", accept);
			if (httpMethod == 2 && requestBody != null) {
				conn.setDoOutput(true);
				if (contentType.length() > 0)
					conn.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(requestBody);
				}
			}
			int status = conn.getResponseCode();
			onMessage(status, conn.getResponseMessage());
			if (status / 100 != 2)
				throw new CryptoException(status, "HTTP protocol error. " + status + " " + conn.getResponseMessage());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				in.transferTo(body);
			}
			return body.toByteArray();
		} catch (IOException ex) {
			throw new CryptoException(ex, 301, CryptoException.describe(ex));
		} finally {
			current = null;
		}
	}

	// Requests complete inside getRequestData, so no events are left pending here.
	public void poll(boolean wait, boolean all) throws CryptoException {
	}

	public void processEvents() {
	}

	public void interruptRequest() {
		HttpURLConnection conn = current;
		if (conn != null)
			conn.disconnect();
	}

	public void resetConnection() {
		interruptRequest();
		url = "";
		requestBody = null;
		contentType = "";
		accept = "";
		httpMethod = 1;
	}

	// events, for subclasses
	public void onMessage(int status, String text) {
	}

	public void onText(String value) {
	}

	public void onData(byte[] data, String type, String url, String name, boolean[] flags) {
	}
}

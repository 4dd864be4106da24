package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

// One HTTP request made from ConnectionSettings: POST when there is a body (GET otherwise, or the settings' method);
// headers and body chunks go to the listener, the body to the settings' output stream or to the returned text.
public class SoapRequest {
	private final ConnectionSettings settings;
	private QueryHandler listener;
	private byte[] body;
	private HttpURLConnection conn;
	private int status;
	private String response;

	public SoapRequest(ConnectionSettings settings) {
		this.settings = settings;
	}

	public ConnectionSettings getSettings() {
		return settings;
	}

	public void setBody(String text) {
		body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	public void setBody(byte[] data) {
		body = data;
	}

	public void setListener(QueryHandler listener) {
		this.listener = listener;
	}

	public int getStatus() {
		return status;
	}

	public String getResponse() {
		return response;
	}

	public String execute() throws ServiceException {
		String url = settings.getUrl();
		if (StringUtils.isNullOrEmpty(url))
			throw OperationErrorFactory.error("The URL of the request is required.");
		try {
			byte[] data = body;
			if (data == null && settings.getBody() != null)
				data = settings.getBody().readAllBytes();
			String method = settings.getMethod() != null ? settings.getMethod().toUpperCase() : data != null ? "POST" : "GET";
			conn = (HttpURLConnection) new URL(url.replace(" ", "%20").replace("#", "%23").replace("|", "%7C")).openConnection(); // a claims login's # and | are data
			conn.setConnectTimeout(settings.getTimeout() * 1000);
			conn.setReadTimeout((settings.getReadTimeout() > 0 ? settings.getReadTimeout() : settings.getTimeout()) * 1000);
			boolean standard = method.equals("GET") || method.equals("POST") || method.equals("PUT") || method.equals("DELETE");
			conn.setRequestMethod(standard ? method : "POST");
			Map<String, String> headers = new java.util.LinkedHashMap<String, String>(); // the headers sent, as logged
			if (!standard)
				headers.put("X-HTTP-Method", method);
			if (settings.getAuthorization() != null)
				headers.put("Authorization", settings.getAuthorization());
			if (settings.getAccept() != null)
				headers.put("Accept", settings.getAccept());
			headers.putAll(settings.getHeaders());
			if (data != null) {
				String type = settings.getContentType();
				if (type == null)
					type = new String(data, 0, Math.min(data.length, 200), StandardCharsets.UTF_8).contains("Envelope") ? "text/xml; charset=utf-8" : "application/octet-stream";
				headers.put("Content-Type", type);
			}
			for (Map.Entry<String, String> h : headers.entrySet())
				conn.setRequestProperty(h.getKey(), h.getValue());
			FileLogger.logRequest(settings.getLogger(), method, url, headers, data);
			if (data != null) {
				conn.setDoOutput(true);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(data);
				}
			}
			status = conn.getResponseCode();
			if (listener != null) {
				listener.onStatusText(status, conn.getResponseMessage());
				for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet())
					if (h.getKey() != null)
						for (String v : h.getValue())
							listener.onKeyValue(h.getKey(), v);
			}
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			OutputStream target = status < 400 ? settings.getOutputStream() : null;
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			if (in != null) {
				try (InputStream src = in) {
					byte[] buf = new byte[8192];
					long offset = 0;
					for (int n; (n = src.read(buf)) > 0; offset += n) {
						byte[] chunk = java.util.Arrays.copyOf(buf, n);
						if (target != null)
							target.write(chunk);
						else
							text.write(chunk);
						if (listener != null)
							listener.onBlock(1, offset, n, chunk);
					}
				}
			}
			response = new String(text.toByteArray(), StandardCharsets.UTF_8);
			FileLogger.logResponse(settings.getLogger(), url, status, target == null ? response : null);
		} catch (Exception e) {
			throw OperationErrorFactory.wrap(e, e.getMessage());
		}
		if (status >= 400)
			throw status == 401 ? new AuthException("401", errorMessage()) : new ServiceException(String.valueOf(status), errorMessage());
		return response;
	}

	// the server's message at the "errormessagepath" option (or the usual REST/SOAP error places), else the status
	private String errorMessage() {
		String[] paths = settings.getOptions().get("errormessagepath");
		try {
			if (response.trim().startsWith("{")) {
				JsonReader reader = new JsonReader();
				reader.setJson(response);
				for (String p : paths != null ? paths : new String[] { "/json/error/message/value", "/json/odata.error/message/value", "/json/error_description" })
					if (reader.has(p))
						return reader.getString();
			} else if (response.trim().startsWith("<")) {
				XmlNavigator nav = new XmlNavigator();
				nav.setXml(response);
				nav.parse();
				for (String p : new String[] { "message", "errorstring", "faultstring" }) {
					String v = nav.findText(p);
					if (!StringUtils.isNullOrEmpty(v))
						return v;
				}
			}
		} catch (RuntimeException ignore) {
		}
		return "HTTP error " + status + " from " + settings.getUrl() + (StringUtils.isNullOrEmpty(response) ? "." : ": " + response);
	}

	public void close() {
		if (conn != null)
			conn.disconnect();
		conn = null;
	}
}

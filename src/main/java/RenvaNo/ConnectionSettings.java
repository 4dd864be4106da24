package RenvaNo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

// Settings of one HTTP request: URL, headers, authorization, accept/content type, body, output and timeouts,
// plus connection options (name -> values, e.g. "errormessagepath").
public class ConnectionSettings {
	private String url;
	private String authorization;
	private String accept;
	private String contentType;
	private String method;
	private InputStream body;
	private OutputStream outputStream;
	private int readTimeout = -1;
	private int timeout = 60;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private Hashtable<String, String[]> options = new Hashtable<String, String[]>();
	private PropertyBag properties;
	private DiagnosticLogger logger; // the connection's log file, where requests and responses are written

	public ConnectionSettings() {
	}

	// properties: the operation's inputs (user, password, timeout...); options: connection options
	public ConnectionSettings(PropertyBag properties, Hashtable<String, String[]> options) {
		this.properties = properties;
		if (options != null)
			this.options = options;
		if (properties != null) {
			timeout = StringUtils.toInt(properties.get("timeout"), 60);
			String user = properties.get("user");
			if (!StringUtils.isNullOrEmpty(user) && !"NONE".equalsIgnoreCase(properties.get("authscheme"))) {
				String pw = properties.get("password") == null ? "" : properties.get("password");
				authorization = "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + pw).getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
		}
	}

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getAuthorization() { return authorization; }
	public void setAuthorization(String authorization) { this.authorization = authorization; }
	public String getAccept() { return accept; }
	public void setAccept(String accept) { this.accept = accept; }
	public String getContentType() { return contentType; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	public String getMethod() { return method; }
	public void setMethod(String method) { this.method = method; }
	public InputStream getBody() { return body; }
	public void setBody(InputStream body) { this.body = body; }
	public OutputStream getOutputStream() { return outputStream; }
	public void setOutputStream(OutputStream out) { outputStream = out; }
	public int getReadTimeout() { return readTimeout; }
	public void setReadTimeout(int seconds) { readTimeout = seconds; }
	public int getTimeout() { return timeout; }
	public void setTimeout(int seconds) { timeout = seconds; }
	public Map<String, String> getHeaders() { return headers; }
	public DiagnosticLogger getLogger() { return logger; }
	public void setLogger(DiagnosticLogger logger) { this.logger = logger; }
	public Hashtable<String, String[]> getOptions() { return options; }
	public void setOptions(Hashtable<String, String[]> options) { this.options = options == null ? new Hashtable<String, String[]>() : options; }

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}
}

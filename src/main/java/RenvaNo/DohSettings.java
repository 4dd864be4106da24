package RenvaNo;

// DNS over HTTPS settings: server URL, method (0 = POST, 1 = GET, 2 = JSON GET), JSON query name/type, timeout;
// answers arrive through deliverResponse.
class DohSettings {
	private final String url;
	private final int method;
	private String name = "";
	private String type = "A";
	private int timeout = 30;
	private byte[] response = null;

	DohSettings(String url, int method) {
		this.url = url;
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public int getMethod() {
		return method;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public int getTimeout() {
		return timeout;
	}

	// the answer of the server at host:port (a DNS message, or DNS JSON for method 2)
	public void deliverResponse(byte[] data, String host, int port) {
		response = data;
	}

	public byte[] getResponse() {
		return response;
	}
}

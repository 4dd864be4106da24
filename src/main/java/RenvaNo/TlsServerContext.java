package RenvaNo;

// A TLS server's side of its connections: certificate, protocols and cipher suites for new channels,
// sending bytes to a connection (by id), and its events.
abstract class TlsServerContext {
	// sees every block an application hands to a channel
	interface Monitor {
		void onSend(String id, byte[] data, int offset, int length);
	}

	public Monitor monitor = null;
	private Object[] certificateSettings = null;
	private String[] protocols = null;
	private String[] cipherSuites = null;

	// see TlsEngine.setCertificate
	public void setCertificate(int storeType, String store, String password, String subject) {
		certificateSettings = new Object[] { storeType, store, password, subject };
	}

	public Object[] getCertificateSettings() {
		return certificateSettings;
	}

	public String[] getProtocols() {
		return protocols;
	}

	public String[] getCipherSuites() {
		return cipherSuites;
	}

	// puts bytes on the network connection id
	public abstract void send(String id, byte[] data, int offset, int length) throws TlsException;

	public void onAlert(String id, int code, String message) {
	}

	public void onMessage(String id, String message) {
	}
}

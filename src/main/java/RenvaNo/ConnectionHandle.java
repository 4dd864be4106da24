package RenvaNo;

import java.util.Hashtable;

// The component a ConnectionWrapper wraps: its connection settings, read back by name (Tracing, Name, Timeout,
// Retries, PoolSize, Host, Schema, Secure, Database, ReadOnly, Password).
public class ConnectionHandle {
	public boolean initializing = false; // true while the wrapper sets the defaults
	private final ConnectorListener listener;
	private final Hashtable<String, String> settings = new Hashtable<>();

	public ConnectionHandle(ConnectorListener listener, Object registrar) {
		this.listener = listener;
	}

	private void set(String name, Object value) {
		settings.put(name.toLowerCase(), String.valueOf(value));
		if (!initializing && listener != null)
			listener.onNames(new String[] {name}, new boolean[1]);
	}

	public String getSetting(String name) throws CryptoException {
		String value = settings.get(name.toLowerCase());
		if (value == null)
			throw new CryptoException(202, "Unknown setting \"" + name + "\".");
		return value;
	}

	public void setTracing(boolean value) { set("Tracing", value); }
	public void setName(String value) { set("Name", value); }
	public void setTimeout(int value) { set("Timeout", value); }
	public void setRetries(int value) { set("Retries", value); }
	public void setPoolSize(int value) { set("PoolSize", value); }
	public void setHost(String value) { set("Host", value); }
	public void setSchema(String value) { set("Schema", value); }
	public void setSecure(boolean value) { set("Secure", value); }
	public void setDatabase(String value) { set("Database", value); }
	public void setReadOnly(boolean value) { set("ReadOnly", value); }
	public void setPassword(String value) { set("Password", value); }
}

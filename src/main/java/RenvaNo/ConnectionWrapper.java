/*
 * Wraps a ConnectionHandle and relays its connector callbacks to an optional TransferListener.
 * Each callback maps to a differently named listener method, for example onBlob to onData, onEvent
 * to onFile and onCount to onCode. When no listener is set, every event is dropped.
 */
package RenvaNo;

public class ConnectionWrapper implements ConnectorListener
{
	private ConnectionHandle connection = null;
	private TransferListener listener = null;

	public ConnectionWrapper()
	{
		this(null);
	}

	public ConnectionWrapper(TransferListener listener)
	{
		this(listener, null);
	}

	public ConnectionWrapper(TransferListener listener, Object registrar)
	{
		this.listener = listener;
		try
		{
			// The wrapper acts as the handle's connector listener, and also as its registrar when
			// none is given. The initializing flag stays set while the defaults below are applied.
			connection = new ConnectionHandle(this, registrar == null ? this : registrar);
			connection.initializing = true;
			connection.setTracing(false);
			connection.setName("");
			connection.setTimeout(4);
			connection.setRetries(0);
			connection.setPoolSize(0);
			connection.setHost("");
			connection.setSchema("");
			connection.setSecure(true);
			connection.setDatabase("");
			connection.setReadOnly(true);
			connection.setPassword("");
		}
		catch (CryptoException e)
		{
		}
		connection.initializing = false;
	}

	public String getProperty(String name)
	{
		try
		{
			return connection.getSetting(name);
		}
		catch (CryptoException e)
		{
			// The checked CryptoException is rethrown unchecked, so callers of getProperty need no
			// throws clause.
			throw(new MimeRuntimeException(e));
		}
	}

	@Override
	public void onFlags(int code, boolean[] flags)
	{
		if (listener != null)
		{
			listener.onStatus(code, flags);
		}
	}

	@Override
	public void onCount(int count)
	{
		if (listener != null)
		{
			listener.onCode(count);
		}
	}

	@Override
	public void onEvent(String name, int code, int value, String text, boolean[] flags)
	{
		if (listener != null)
		{
			listener.onFile(name, code, value, text, flags);
		}
	}

	@Override
	public void onNames(String[] names, boolean[] flags)
	{
		if (listener != null)
		{
			listener.onNames(names, flags);
		}
	}

	@Override
	public void onValues(int count, String[] values)
	{
		if (listener != null)
		{
			listener.onValues(count, values);
		}
	}

	@Override
	public void onBlob(byte[] data, String name, long size, int totalSize)
	{
		if (listener != null)
		{
			listener.onData(data, name, size, totalSize);
		}
	}

}

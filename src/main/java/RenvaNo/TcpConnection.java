package RenvaNo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

// TCP client component base. sendCommand selects a command and sendFlag sets it (60 = connected);
// received bytes are reported through onDataIn, by processEvents or by the reader that startConnection runs.
class TcpConnection {
	public static final int CONNECTED = 60;
	private static int nextId = 1;
	private final String connectionId;
	private String remoteHost = "";
	private int remotePort = 0;
	private String localHost = "";
	private int localPort = 0;
	private int timeout = 60;
	private boolean secure = false;
	private int command = 0;
	private Socket socket = null;
	private Thread reader = null;
	private final Object readLock = new Object();

	TcpConnection(Object listener, Object parser) {
		synchronized (TcpConnection.class) {
			connectionId = "" + nextId++;
		}
	}

	public String getConnectionId() {
		return connectionId;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	// seconds; 0 waits without limit
	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	public boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(String host) {
		remoteHost = host;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int port) {
		remotePort = port;
	}

	public void bindLocal(String host) {
		localHost = host == null ? "" : host;
	}

	public void bindLocal(int port) {
		localPort = port;
	}

	public void sendCommand(int command) {
		this.command = command;
	}

	public void sendFlag(boolean value) throws CryptoException {
		if (command != CONNECTED)
			return;
		if (value && !isConnected())
			connect();
		else if (!value)
			disconnect();
	}

	private void connect() throws CryptoException {
		try {
			Socket s = secure ? SSLSocketFactory.getDefault().createSocket() : new Socket();
			if (secure) {
				SSLParameters params = ((SSLSocket) s).getSSLParameters();
				params.setEndpointIdentificationAlgorithm("HTTPS");
				((SSLSocket) s).setSSLParameters(params);
			}
			if (localHost.length() > 0 || localPort > 0)
				s.bind(localHost.length() > 0 ? new InetSocketAddress(localHost, localPort) : new InetSocketAddress(localPort));
			s.connect(new InetSocketAddress(remoteHost, remotePort), timeout * 1000);
			socket = s;
			onStatus("Connected to " + remoteHost + ":" + remotePort);
		} catch (IOException ex) {
			throw new CryptoException(ex, 10061, "Cannot connect to " + remoteHost + ":" + remotePort + ": " + CryptoException.describe(ex));
		}
	}

	private void disconnect() {
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException ex) {
			}
			onStatus("Disconnected");
		}
	}

	public void send(byte[] data, int offset, int length) throws CryptoException {
		if (!isConnected())
			throw new CryptoException(10057, "Not connected.");
		try {
			socket.getOutputStream().write(data, offset, length);
			socket.getOutputStream().flush();
		} catch (IOException ex) {
			throw new CryptoException(ex, 10053, CryptoException.describe(ex));
		}
	}

	// Reports the bytes that have arrived; with wait, waits (up to the timeout) for some to arrive.
	public void processEvents(boolean wait, boolean all) throws CryptoException {
		if (isConnected())
			readOnce(wait);
	}

	private boolean readOnce(boolean wait) throws CryptoException {
		synchronized (readLock) {
			try {
				InputStream in = socket.getInputStream();
				if (!wait && in.available() == 0)
					return true;
				socket.setSoTimeout(timeout * 1000);
				byte[] buf = new byte[Math.max(in.available(), 8192)];
				int n = in.read(buf);
				if (n < 0) {
					disconnect();
					return false;
				}
				onDataIn(ByteCodec.subArray(buf, 0, n), in.available() > 0);
				return true;
			} catch (java.net.SocketTimeoutException ex) {
				return true;
			} catch (IOException ex) {
				throw new CryptoException(ex, 10054, CryptoException.describe(ex));
			}
		}
	}

	// Reads in the background until the peer closes or stopConnection is called.
	public void startConnection() {
		if (reader != null)
			return;
		reader = new Thread(() -> {
			try {
				while (isConnected() && reader == Thread.currentThread() && readOnce(true))
					;
			} catch (CryptoException ex) {
				if (reader == Thread.currentThread())
					onMessage(ex.getCode(), ex.getMessage());
			} finally {
				if (reader == Thread.currentThread())
					reader = null;
			}
		}, "TcpConnection-" + connectionId);
		reader.setDaemon(true);
		reader.start();
	}

	public void stopConnection() {
		reader = null;
		disconnect();
	}

	public void resetConnection() {
		stopConnection();
		remoteHost = "";
		remotePort = 0;
		localHost = "";
		localPort = 0;
		command = 0;
	}

	// events, for subclasses
	public void onDataIn(byte[] data, boolean continuation) {
	}

	public void onMessage(int code, String text) {
	}

	public void onStatus(String text) {
	}

	public void onFileData(byte[] data, String type, String url, String name, boolean[] flags) {
	}
}

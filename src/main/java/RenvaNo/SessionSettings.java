package RenvaNo;

import java.util.Vector;

// Packet session settings: remote and local endpoints, mode (2 = TLS), control code; whole packets arrive in deliverPacket.
class SessionSettings {
	private final String remoteHost;
	private final int remotePort;
	private String localHost = "";
	private int localPort = 0;
	private int mode = 0;
	private int controlCode = 0;
	public final Vector packets = new Vector();

	SessionSettings(String remoteHost, int remotePort) {
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public String getLocalHost() {
		return localHost;
	}

	public int getLocalPort() {
		return localPort;
	}

	public int getMode() {
		return mode;
	}

	public int getControlCode() {
		return controlCode;
	}

	// a whole packet received from host:port
	public void deliverPacket(byte[] data, String host, int port) {
		packets.add(data);
	}
}

/*
 * Sends and receives length-framed packets over a TCP connection. On first use sendPacket binds
 * locally and opens a control frame. It prefixes each payload with a two-byte length, and it
 * reopens the frame when the configured remote host or port changes. Incoming bytes are buffered
 * per host and port until a whole frame is present, and then the payload goes to the settings'
 * deliverPacket. Message, status and file events are forwarded to the command object when it is a
 * ResultWriter3.
 */
package RenvaNo;

import java.util.Hashtable;

/**
 * Implements the object used to create and maintain a packet session.
 */
class PacketSession extends TcpConnection implements PacketSessionControl {
	private SessionSettings settings = null;
	private ResultWriter3 listener = null;
	/**
	 * Holds partial incoming data keyed by "host:port". setActive replaces it with an empty table
	 * on every call that does not throw.
	 */
	private Hashtable pendingPackets = new Hashtable();
	private boolean active = false;

	public PacketSession(Object command, Object parser, SessionSettings settings) {
		super(null, parser);
		this.settings = settings;
		if (command instanceof ResultWriter3) {
			this.listener = (ResultWriter3) command;
		}
		// Mode 2 makes the connection secure.
		if (this.settings.getMode() == 2) {
			setSecure(true);
		}
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(boolean active) {
		// Asking for active while already active fails. Any other call sends the control code and
		// then sets the flag.
		if (isActive() && active) {
			throw new CryptoException(104, "Control is already Active.");
		}
		sendCommand(this.settings.getControlCode());
		this.active = active;
		// clear partial state when toggling control
		this.pendingPackets = new Hashtable();
	}

	@Override
	public void sendPacket(byte[] data) throws CryptoException {
		// A null or empty payload sends nothing.
		if (data == null || data.length == 0) {
			return;
		}
		int packetLength = data.length;
		String nextPath = this.settings.getRemoteHost();
		int nextIndex = this.settings.getRemotePort();
		// add a two byte length header so we know where to split data
		// when parsed
		byte[] prefixedData = ByteCodec.concat(ByteCodec.toBytes(
				(long) packetLength, 2), data);
		// Example: a 5-byte payload is sent as 7 bytes, and its header holds 5.
		packetLength += 2;
		setTimeout(0);
		if (isConnected()) {
			// When the target changes, the current control frame is closed, the new host and port
			// are set, and a frame is opened there.
			if (!getRemoteHost().equals(nextPath) || this.getRemotePort() != nextIndex) {
				sendControlFrame(false);
				setRemoteHost(nextPath);
				setRemotePort(nextIndex);
				sendControlFrame(true);
			}
		} else {
			bindLocal(this.settings.getLocalHost());
			bindLocal(this.settings.getLocalPort());
			setRemoteHost(nextPath);
			setRemotePort(nextIndex);
			sendControlFrame(true);
		}
		send(prefixedData, 0, packetLength);
	}

	private void sendControlFrame(boolean control) {
		sendCommand(60);
		sendFlag(control);
		sendCommand(this.settings.getControlCode());
	}

	private void bufferPacket(byte[] data, String name, int index) {
		PacketBuffer buffer = null;
		String hash = name + ":" + index;
		if (!this.pendingPackets.containsKey(hash)) {
			buffer = new PacketBuffer();
			FileUtils.put(this.pendingPackets, hash, buffer);
		} else {
			buffer = (PacketBuffer) FileUtils.get(this.pendingPackets, hash);
		}
		buffer.append(data);
		int length;
		// Example: with 9 bytes buffered and a header of 5, one 5-byte packet is delivered and 2
		// bytes wait for more data.
		while (buffer.length() >= 2 && buffer.length() >= (length = ByteCodec.toInt(buffer.getBytes(), 0, 2)) + 2) {
			// a whole packet has arrived: pass it on and drop it from the
			// buffer
			settings.deliverPacket(ByteCodec.subArray(buffer.getBytes(), 2, length), name, index);
			buffer.remove(0, length + 2);
			try {
				// Errors from event processing are ignored, so the rest of the buffered packets
				// are still delivered.
				processEvents(false, false);
			} catch (CryptoException exception) {
			}
		}

	}

	@Override
	public void onDataIn(byte data[], boolean continuation) {
		// Incoming data is buffered under the current remote host and port.
		this.bufferPacket(data, getRemoteHost(), getRemotePort());
	}

	@Override
	public void onMessage(int nameId, String content) {
		if (this.listener != null) {
			this.listener.writeRowLabel(nameId, content);
		}
	}

	@Override
	public void onStatus(String text) {
		if (this.listener != null) {
			this.listener.writeNamedValue(this.getConnectionId(), this.getRemotePort(), text);
		}
	}

	@Override
	public void onFileData(byte data[], String s, String s1, String s2,
			boolean flags[]) {
		if (this.listener != null) {
			this.listener.writeFileContent(getRemoteHost(), getRemotePort(), data, s, s1,
					s2, flags);
		}
	}

	@Override
	public void start() {
		super.startConnection();
	}

	@Override
	public void stop() {
		super.stopConnection();
	}

	@Override
	public void reset() {
		super.resetConnection();
	}
}

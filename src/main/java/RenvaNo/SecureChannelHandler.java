/*
 * Runs one server-side TLS session over a TlsEngine for the connection named by id. Incoming
 * network bytes go to processHandshake, which steps through the handshake states and then feeds
 * the engine; decrypted output reaches the handler via deliverData. Outgoing plaintext goes
 * through receiveData and is encrypted once the handshake is done, and the engine's records leave
 * via sendData and context.send. setHandler must be called before any data arrives.
 */
package RenvaNo;

// SSL用のトランスポートハンドラを1セッション用に確保する
final class SecureChannelHandler
implements TransportHandler, TlsEngineListener {
	private final String id;
	private final TlsEngine engine;
	private HandshakeState state;
	private DataHandler handler;
	private final TlsServerContext context;

	public SecureChannelHandler(String id, TlsServerContext context) {
		this.state = HandshakeState.IDLE_STATE;
		this.id = id;
		engine = new TlsEngine(this, this);
		engine.setClientMode(false);
		if (context.getCertificateSettings() != null) {
			engine.setCertificate(
					(Integer) context.getCertificateSettings()[0],
					(String) context.getCertificateSettings()[1],
					(String) context.getCertificateSettings()[2],
					(String) context.getCertificateSettings()[3]);
		}
		engine.setProtocols(context.getProtocols());
		engine.setCipherSuites(context.getCipherSuites());
		engine.setRequireClientCertificate(false);
		this.context = context;
		state = HandshakeState.IDLE_STATE;
	}

	@Override
	public void start() {
		engine.beginHandshake();
		state = HandshakeState.WAIT_CLIENT_HELLO_STATE;
	}

	@Override
	public void receiveData(byte[] data, int offset, int length)
			throws TlsException {
		// After the handshake, outgoing data is encrypted; in the idle state it is sent raw. In
		// the handshake states it is not sent, though the monitor still sees it.
		if (state == HandshakeState.HAND_SHAKE_DONE_STAGE) {
			engine.sendApplicationData(data, offset, length, 1);
		} else if (state == HandshakeState.IDLE_STATE) {
			context.send(id, data, offset, length);
		}
		if (context.monitor != null) {
			context.monitor.onSend(id, data, offset, length);
		}
	}

	@Override
	public void processHandshake(byte[] data, int offset, int length)
			throws TlsException {
		// The state advances by call count, not by engine feedback: the first chunk is taken as
		// the client hello and the second as the key exchange. If receive throws, the state stays
		// at a RECV value that no branch matches.
		if (state == HandshakeState.WAIT_CLIENT_HELLO_STATE) {
			state = HandshakeState.RECV_CLIENT_HELLO_STATE;
			engine.receive(data, offset, length);
			state = HandshakeState.SENT_SERVER_HELLO_STATE;
		} else if (state == HandshakeState.SENT_SERVER_HELLO_STATE) {
			state = HandshakeState.RECV_KEY_CHANGE_STATE;
			engine.receive(data, offset, length);
			state = HandshakeState.HAND_SHAKE_DONE_STAGE;
		} else if (state == HandshakeState.HAND_SHAKE_DONE_STAGE) {
			engine.receive(data, offset, length);
		} else if (state == HandshakeState.IDLE_STATE) {
			handler.handle(data, offset, length);
		}
	}

	@Override
	public void setHandler(DataHandler handler) {
		this.handler = handler;
	}

	@Override
	public void deliverData(byte[] data, int offset, int length) {
		handler.handle(data, offset, length);
	}

	@Override
	public void reportAlert(int id, String message) {
		context.onAlert(this.id, id, message);
	}

	@Override
	public void onReady() {
	}

	@Override
	public void sendData(byte[] data, int offset, int length) {
		try {
			context.send(id, data, offset, length);
			return;
		} catch (Exception ex) {
			// Checked failures are wrapped because this callback cannot throw them.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void sendMessage(String message) {
		context.onMessage(id, message);
	}

	@Override
	public void onClose() {
	}

	@Override
	public void verifyCertificate(byte[] certificate, String subject, String issuer,
			String thumbprint, boolean[] status) {
	}

	@Override
	public void checkCertificate(byte[] certificate, String subject, String issuer,
			String thumbprint, boolean[] status) {
		status[0] = true;
	}
}

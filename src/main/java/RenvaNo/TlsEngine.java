package RenvaNo;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;

// TLS engine over the JDK's SSLEngine: network bytes go in through receive, application data through
// sendApplicationData; records to send and decrypted data come out through the listener.
class TlsEngine {
	private final TlsEngineListener listener;
	private boolean clientMode = true;
	private boolean requireClientCertificate = false;
	private String[] protocols = null;
	private String[] cipherSuites = null;
	private KeyManagerFactory keys = null;
	private String host = null;
	private int port = -1;
	private SSLEngine engine = null;
	private java.nio.ByteBuffer inbound = java.nio.ByteBuffer.allocate(0);

	TlsEngine(TlsEngineListener listener, Object owner) {
		this.listener = listener;
	}

	public void setClientMode(boolean clientMode) {
		this.clientMode = clientMode;
	}

	// the server's name and port; in client mode its certificate must be for this name
	public void setRemoteHost(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void setRequireClientCertificate(boolean require) {
		requireClientCertificate = require;
	}

	// null keeps the JDK's defaults
	public void setProtocols(String[] protocols) {
		this.protocols = protocols;
	}

	public void setCipherSuites(String[] cipherSuites) {
		this.cipherSuites = cipherSuites;
	}

	// storeType 2 = PKCS#12 (PFX) file, 4 = JKS file; subject is the entry's alias or CN, "*" the first key entry
	public void setCertificate(int storeType, String store, String password, String subject) throws CryptoException {
		if (storeType != 2 && storeType != 4)
			throw new CryptoException(270, "Unsupported certificate store type: " + storeType);
		try {
			char[] pw = password == null ? new char[0] : password.toCharArray();
			KeyStore ks = KeyStore.getInstance(storeType == 2 ? "PKCS12" : "JKS");
			try (FileInputStream in = new FileInputStream(store)) {
				ks.load(in, pw);
			}
			KeyStore chosen = KeyStore.getInstance("PKCS12");
			chosen.load(null, null);
			for (String alias : Collections.list(ks.aliases())) {
				if (!ks.isKeyEntry(alias))
					continue;
				String dn = ((X509Certificate) ks.getCertificate(alias)).getSubjectX500Principal().getName();
				if ("*".equals(subject) || alias.equalsIgnoreCase(subject) || dn.contains("CN=" + subject)) {
					chosen.setKeyEntry(alias, ks.getKey(alias, pw), pw, ks.getCertificateChain(alias));
					break;
				}
			}
			if (chosen.size() == 0)
				throw new CryptoException(271, "Certificate not found: " + subject);
			keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(chosen, pw);
		} catch (CryptoException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new CryptoException(ex, 272, "Cannot load certificate: " + CryptoException.describe(ex));
		}
	}

	public void beginHandshake() throws CryptoException {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(keys == null ? null : keys.getKeyManagers(), null, null);
			engine = ctx.createSSLEngine(host, port);
			engine.setUseClientMode(clientMode);
			engine.setNeedClientAuth(requireClientCertificate);
			if (clientMode) {
				SSLParameters params = engine.getSSLParameters();
				params.setEndpointIdentificationAlgorithm("HTTPS");
				engine.setSSLParameters(params);
			}
			if (protocols != null)
				engine.setEnabledProtocols(protocols);
			if (cipherSuites != null)
				engine.setEnabledCipherSuites(cipherSuites);
			engine.beginHandshake();
			if (clientMode)
				pump();
		} catch (Exception ex) {
			throw new CryptoException(ex, 273, CryptoException.describe(ex));
		}
	}

	public void receive(byte[] data, int offset, int length) throws TlsException {
		java.nio.ByteBuffer all = java.nio.ByteBuffer.allocate(inbound.remaining() + length);
		all.put(inbound).put(data, offset, length).flip();
		inbound = all;
		try {
			pump();
		} catch (SSLException ex) {
			fail(ex);
		}
	}

	public void sendApplicationData(byte[] data, int offset, int length, int flags) throws TlsException {
		try {
			wrap(java.nio.ByteBuffer.wrap(data, offset, length));
		} catch (SSLException ex) {
			fail(ex);
		}
	}

	private void fail(SSLException ex) throws TlsException {
		listener.reportAlert(ex instanceof SSLHandshakeException ? 40 : 80, ex.getMessage());
		throw new TlsException("TLS error: " + ex.getMessage());
	}

	// runs the engine until it needs more network input
	private void pump() throws SSLException {
		java.nio.ByteBuffer app = java.nio.ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
		while (true) {
			HandshakeStatus hs = engine.getHandshakeStatus();
			if (hs == HandshakeStatus.NEED_TASK) {
				for (Runnable task; (task = engine.getDelegatedTask()) != null;)
					task.run();
			} else if (hs == HandshakeStatus.NEED_WRAP && !engine.isOutboundDone()) {
				wrap(java.nio.ByteBuffer.allocate(0));
			} else {
				if (!inbound.hasRemaining())
					return;
				SSLEngineResult r = engine.unwrap(inbound, app);
				if (r.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW)
					return;
				if (r.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
					app = java.nio.ByteBuffer.allocate(app.capacity() * 2);
					continue;
				}
				if (app.position() > 0) {
					listener.deliverData(app.array(), 0, app.position());
					app.clear();
				}
				if (r.getHandshakeStatus() == HandshakeStatus.FINISHED)
					ready();
				if (r.getStatus() == SSLEngineResult.Status.CLOSED) {
					listener.onClose();
					return;
				}
			}
		}
	}

	private void wrap(java.nio.ByteBuffer src) throws SSLException {
		java.nio.ByteBuffer net = java.nio.ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
		do {
			SSLEngineResult r = engine.wrap(src, net);
			if (r.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
				net = java.nio.ByteBuffer.allocate(net.capacity() * 2);
				continue;
			}
			if (net.position() > 0)
				listener.sendData(net.array(), 0, net.position());
			net.clear();
			if (r.getHandshakeStatus() == HandshakeStatus.FINISHED)
				ready();
			if (r.getStatus() == SSLEngineResult.Status.CLOSED)
				return;
		} while (src.hasRemaining());
	}

	private void ready() {
		listener.sendMessage("Handshake complete: " + engine.getSession().getProtocol() + " " + engine.getSession().getCipherSuite());
		listener.onReady();
	}
}

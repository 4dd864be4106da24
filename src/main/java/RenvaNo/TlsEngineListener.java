package RenvaNo;

// Events of a TlsEngine.
interface TlsEngineListener {
	// decrypted application data
	void deliverData(byte[] data, int offset, int length);

	void reportAlert(int code, String message);

	// the handshake has finished
	void onReady();

	// TLS records to put on the network
	void sendData(byte[] data, int offset, int length);

	void sendMessage(String message);

	void onClose();

	void verifyCertificate(byte[] certificate, String subject, String issuer, String thumbprint, boolean[] status);

	void checkCertificate(byte[] certificate, String subject, String issuer, String thumbprint, boolean[] status);
}

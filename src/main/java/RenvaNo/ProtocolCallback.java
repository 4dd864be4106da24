package RenvaNo;

// Events of a ProtocolEngine: bytes taken in, bytes put out, and messages (code, text).
interface ProtocolCallback {
	void onOutput(byte[] bytes);

	void onInput(byte[] chunk);

	void onMessage(int code, String text);
}

package RenvaNo;

// Listener of a ProtocolStreamAdapter (see ProtocolCallback).
public interface ProtocolListener {
	void onOutput(byte[] bytes);

	void onInput(byte[] chunk);

	void onMessage(int code, String text);
}

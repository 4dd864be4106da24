package RenvaNo;

// Listener of MessageParser's parse events (see ParserCallback).
public interface DataListener {
	void onData(int option, String text, byte[] data);

	void onEvent(int value);
}

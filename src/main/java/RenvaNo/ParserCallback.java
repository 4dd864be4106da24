package RenvaNo;

// Events of a MIME message parse: onData for each part (index, content type, raw body), onEvent with the part count.
interface ParserCallback {
	void onData(int option, String text, byte[] data);

	void onEvent(int value);
}

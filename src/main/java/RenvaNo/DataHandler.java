package RenvaNo;

// Receives a run of bytes.
interface DataHandler {
	void handle(byte[] data, int offset, int length);
}

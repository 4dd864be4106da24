package RenvaNo;

// One connection's handler between the network and the application:
// processHandshake takes bytes from the network, receiveData takes the application's bytes to send.
interface TransportHandler {
	void start();

	void receiveData(byte[] data, int offset, int length) throws TlsException;

	void processHandshake(byte[] data, int offset, int length) throws TlsException;

	void setHandler(DataHandler handler);
}

package RenvaNo;

// A transport that carries DNS queries to a server.
interface DnsTransport {
	boolean isActive();

	void setActive(boolean value);

	void sendQuery(byte[] data) throws CryptoException;

	void interrupt();

	void doEvents();

	void reset();
}

package RenvaNo;

// Control of a packet session.
interface PacketSessionControl {
	boolean isActive();

	void setActive(boolean active);

	void sendPacket(byte[] data) throws CryptoException;

	void start();

	void stop();

	void reset();
}

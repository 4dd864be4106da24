package RenvaNo;

/**
 * VersionedPacket is a versioned protocol packet.
 */
class VersionedPacket extends Packet
{
	/** Sets protocol version of the packet. */
    public void setVersion(int value)
	{
		version = value;
	}

	/** Gets protocol version of the packet. */
    public int getVersion()
	{
		return version;
	}

	/** Gets packet bytes. */
    public byte[] serialize()
	{
		PacketBuffer data = new PacketBuffer();
		// The payload holds only the version int. deserialize reads it back from the same
		// position.
		data.writeInt(version);

		// Every serialize sets type 3, replacing any earlier type. The payload must be set before
		// super.serialize.
		setType(3);
		setPayload(data.toByteArray());

		return super.serialize();
	}

	/**
	 * Reads packet object from packet bytes.
	 * @param buffer Bytes representing a packet.
	 */
    public void deserialize(byte[] buffer)
	{
		super.deserialize(buffer);
		PacketBuffer data = new PacketBuffer(getPayload());
		version = data.readInt();
	}

	private int version = 0;
}

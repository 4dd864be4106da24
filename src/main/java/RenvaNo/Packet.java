package RenvaNo;

// Protocol packet: type (4 bytes), payload length (4 bytes), payload; big-endian.
class Packet {
	private int type = 0;
	private byte[] payload = BaseCrypto.EMPTY_BYTES;

	public void setType(int type) {
		this.type = type;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public byte[] serialize() {
		return ByteCodec.concat(ByteCodec.concat(ByteCodec.toBytes(type, 4), ByteCodec.toBytes(payload.length, 4)), payload);
	}

	public void deserialize(byte[] buffer) {
		if (buffer == null || buffer.length < 8 || ByteCodec.toInt(buffer, 4, 4) != buffer.length - 8)
			throw new CryptoException(1301, "Malformed packet.");
		type = ByteCodec.toInt(buffer, 0, 4);
		payload = ByteCodec.subArray(buffer, 8, buffer.length - 8);
	}
}

package RenvaNo;

// HTTP/3 frame (RFC 9114 section 7.1): type and length as variable-length integers, then the payload.
abstract class Http3Frame {
	protected long frameType;
	protected byte[] payload = BaseCrypto.EMPTY_BYTES;

	protected void setPayload(byte[] payload) {
		this.payload = payload;
	}

	protected abstract void writeBody();

	protected abstract void readBody();

	public byte[] encode() {
		writeBody();
		QuicBuffer out = new QuicBuffer();
		out.writeVarLong(frameType);
		out.writeVarLong(payload.length);
		out.writeBytes(payload);
		return out.toByteArray();
	}

	public void decode(byte[] data) {
		QuicBuffer in = new QuicBuffer(data);
		long type = in.readVarLong();
		if (type != frameType)
			throw new CryptoException(1203, "Unexpected HTTP/3 frame type " + type + ", expected " + frameType + ".");
		payload = in.readBytes((int) in.readVarLong());
		readBody();
	}
}

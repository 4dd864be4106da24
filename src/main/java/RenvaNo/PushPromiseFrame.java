/*
 * HTTP/3 PUSH_PROMISE frame, type 5. Its payload is a variable-length push id followed by the
 * encoded field section. writeBody and readBody are inverses of each other.
 */
package RenvaNo;

class PushPromiseFrame extends Http3Frame{
	private long pushId=-1;
	private byte[]encodedFields =BaseCrypto.EMPTY_BYTES;

	public PushPromiseFrame() {
		frameType = 5L;
	}

	public byte[]getEncodedFieldSection() {
		return this.encodedFields;
	}
	
	@Override
	protected void writeBody() {
		QuicBuffer writer = new QuicBuffer();
		writer.writeVarLong(pushId);
		writer.writeBytes(encodedFields);
		setPayload(writer.toByteArray());
	}

	@Override
	protected void readBody() {
		QuicBuffer reader = new QuicBuffer(this.payload);
		pushId = reader.readVarLong();
		// Everything after the push id, up to the end of the payload, is the field section.
		encodedFields = reader.readBytes(reader.available());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(
				"[Http3.PushPromiseFrame] Length("+this.payload.length+"), PushId("+this.pushId+"), EncodedFieldSection("+ByteCodec.toHex(encodedFields)+")"
		);

		return sb.toString();
	}
}

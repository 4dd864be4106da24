package RenvaNo;

// DER output buffer of the incremental codecs: wrapTag (wrapWithTag, pad) closes all written so far into one element of the tag.
class ByteWriter extends MessageWriter {
	public void write(byte[] data) {
		writeRaw(data);
	}

	public void wrapTag(int tag) {
		byte[] content = toByteArray();
		out.reset();
		writeBytes(tag, content);
	}

	public void wrapWithTag(int tag) { wrapTag(tag); }
	public void pad(int tag) { wrapTag(tag); }
	public byte[] toBytes() { return toByteArray(); }
}

package RenvaNo;

// Incremental BER element: parse(data, pos) takes what has arrived from pos and returns where it stopped; it is
// called again with more data from there until complete. decode(data, pos) reads the content (raw value here).
class Codec {
	public int mode = 4;          // the tag
	public int bitLength = 0;     // size of the value in bits, 0 for any
	public byte[] value = EmptyBytes.EMPTY;
	public boolean complete = false;
	protected int left = -1;      // content bytes still to come, -1 before the header
	private final ByteAccumulator pending = new ByteAccumulator();

	public int parse(byte[] data, int pos) {
		if (complete)
			return pos;
		if (left < 0) {
			int[] header = readHeader(data, pos);
			if (header == null)
				return pos;
			mode = header[0];
			left = header[1];
			pos += header[2];
		}
		int end = decode(data, pos);
		left -= end - pos;
		if (complete && left != 0)
			throw new CodecException(446, "Element content does not match its length.");
		return end;
	}

	protected int decode(byte[] data, int pos) {
		return readValue(data, pos);
	}

	// gathers the content as the value
	protected int readValue(byte[] data, int pos) {
		int count = Math.min(left, data.length - pos);
		pending.write(data, pos, count);
		if (count < left)
			return pos + count;
		value = pending.toByteArray();
		return finishDecode(data, pos + count);
	}

	protected int finishDecode(byte[] data, int pos) {
		if (bitLength > 0 && value.length * 8 != bitLength)
			throw new CodecException(446, "Element value is not " + bitLength + " bits long.");
		complete = true;
		return pos;
	}

	public void encode(ByteWriter writer) {
		writer.writeBytes(mode, value);
	}

	// tag, content length and header size of the element at pos, or null while its header has not all arrived
	static int[] readHeader(byte[] data, int pos) {
		if (data.length - pos < 2)
			return null;
		int length = data[pos + 1] & 255, size = 2;
		if (length > 127) {
			size += length & 127;
			if (size == 2 || size > 6)
				throw new CodecException(446, "Unsupported element length.");
			if (data.length - pos < size)
				return null;
			length = ByteCodec.toInt(data, pos + 2, size - 2);
		}
		return new int[] { data[pos] & 255, length, size };
	}
}

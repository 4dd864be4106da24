package RenvaNo;

// Codec under the names of CompositeCodec2: parseBody/parseTail read the content, serialize writes, done = complete;
// blockSize is the tag a composite wraps its parts in.
class BaseCodec extends Codec {
	public int blockSize = 48;
	public boolean done = false;

	@Override
	protected int decode(byte[] data, int pos) {
		return parseBody(data, pos);
	}

	protected int parseBody(byte[] data, int pos) {
		return readValue(data, pos);
	}

	protected int parseTail(byte[] data, int pos) {
		return finishDecode(data, pos);
	}

	@Override
	protected int finishDecode(byte[] data, int pos) {
		pos = super.finishDecode(data, pos);
		done = true;
		return pos;
	}

	@Override
	public void encode(ByteWriter writer) {
		serialize(writer);
	}

	public void serialize(ByteWriter writer) {
		super.encode(writer);
	}
}

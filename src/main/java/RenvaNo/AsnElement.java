package RenvaNo;

// Codec under the names of CompositeCodec3: decode(buffer, pos) is the incremental read, decodeContent reads the
// content, valid (and done after parse) once whole.
class AsnElement {
	public int tag = 4;
	public boolean valid = false;
	public boolean done = false;

	private final Codec engine = new Codec() {
		@Override
		protected int decode(byte[] data, int pos) {
			return decodeContent(data, pos);
		}

		@Override
		protected int finishDecode(byte[] data, int pos) {
			pos = super.finishDecode(data, pos);
			valid = true;
			return pos;
		}
	};

	public int decode(byte[] buffer, int pos) {
		int end = engine.parse(buffer, pos);
		if (engine.left >= 0)
			tag = engine.mode;
		return end;
	}

	public int parse(byte[] buffer, int pos) {
		int end = decode(buffer, pos);
		done = valid;
		return end;
	}

	protected int decodeContent(byte[] buffer, int pos) {
		return engine.readValue(buffer, pos);
	}

	protected int finishDecode(byte[] buffer, int pos) {
		return engine.finishDecode(buffer, pos);
	}

	public void encode(ByteWriter sink) {
		sink.writeBytes(tag, engine.value);
	}

	public void serialize(ByteWriter sink) {
		encode(sink);
	}
}

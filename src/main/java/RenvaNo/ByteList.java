package RenvaNo;

// Byte list: a ByteAccumulator with the names the cipher streams use.
public class ByteList extends ByteAccumulator {

	public byte[] getBytes() {
		return toByteArray();
	}

	public void appendRange(byte[] data, int length) {
		write(data, 0, length);
	}

	public void assign(byte[] data, int length) {
		reset();
		write(data, 0, length);
	}
}

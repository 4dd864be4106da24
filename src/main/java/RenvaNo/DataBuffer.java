package RenvaNo;

// A chunk of bytes: the data and how many of them are used.
public class DataBuffer {
	private byte[] data = EmptyBytes.EMPTY;
	private int length;

	public void set(byte[] data, int length) {
		this.data = data;
		this.length = length;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getBytes() {
		return data;
	}

	public int getLength() {
		return length;
	}

	public void clear() {
		data = EmptyBytes.EMPTY;
		length = 0;
	}
}

package RenvaNo;

import java.nio.charset.Charset;

// Growable packet buffer: bytes are appended and removed; integers are written and read little-endian.
class PacketBuffer extends ByteAccumulator implements PacketOutput {
	private int position = 0;

	public PacketBuffer() {
	}

	public PacketBuffer(byte[] data) {
		append(data);
	}

	public byte[] getBytes() {
		return toByteArray();
	}

	public int length() {
		return count;
	}

	// drops length bytes starting at offset
	public void remove(int offset, int length) {
		length = Math.min(length, count - offset);
		System.arraycopy(buf, offset + length, buf, offset, count - offset - length);
		count -= length;
	}

	public void writeByte(int value) {
		write(value);
	}

	public void writeBytes(byte[] data) {
		append(data);
	}

	public void writeRange(byte[] data, int offset, int length) {
		write(data, offset, length);
	}

	public void writeString(String value, Charset charset) {
		append(value.getBytes(charset));
	}

	public void writeShort(int value) {
		writeLittleEndian(value, 2);
	}

	public void writeInt2(int value) {
		writeLittleEndian(value, 2);
	}

	public void writeInt(int value) {
		writeLittleEndian(value, 4);
	}

	public void writeInt4(int value) {
		writeLittleEndian(value, 4);
	}

	private void writeLittleEndian(int value, int size) {
		for (int i = 0; i < size; i++, value >>>= 8)
			write(value & 0xFF);
	}

	public int readInt() {
		if (position + 4 > count)
			throw new IndexOutOfBoundsException("End of packet data.");
		int value = 0;
		for (int i = 0; i < 4; i++)
			value |= (buf[position++] & 0xFF) << (8 * i);
		return value;
	}
}

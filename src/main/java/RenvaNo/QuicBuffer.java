package RenvaNo;

import java.io.ByteArrayOutputStream;

// QUIC buffer: variable-length integers (RFC 9000 section 16) and raw bytes, written or read in order.
class QuicBuffer {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final byte[] data;
	private int pos = 0;

	QuicBuffer() {
		data = BaseCrypto.EMPTY_BYTES;
	}

	QuicBuffer(byte[] data) {
		this.data = data;
	}

	public void writeVarLong(long value) {
		if (value < 0 || value >= (1L << 62))
			throw new CryptoException(1201, "Value out of range for a variable-length integer: " + value);
		int len = value < 64 ? 1 : value < 16384 ? 2 : value < (1L << 30) ? 4 : 8;
		byte[] b = ByteCodec.toBytes(value, len);
		b[0] |= (byte) ((len == 1 ? 0 : len == 2 ? 1 : len == 4 ? 2 : 3) << 6);
		out.write(b, 0, len);
	}

	public void writeVarInt(int value) {
		writeVarLong(value);
	}

	public void writeBytes(byte[] bytes) {
		out.write(bytes, 0, bytes.length);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}

	public long readVarLong() {
		need(1);
		int len = 1 << ((data[pos] & 0xC0) >> 6);
		need(len);
		long value = data[pos] & 0x3F;
		for (int i = 1; i < len; i++)
			value = (value << 8) | (data[pos + i] & 0xFF);
		pos += len;
		return value;
	}

	public byte[] readBytes(int length) {
		need(length);
		byte[] b = ByteCodec.subArray(data, pos, length);
		pos += length;
		return b;
	}

	public int available() {
		return data.length - pos;
	}

	private void need(int n) {
		if (available() < n)
			throw new CryptoException(1202, "Unexpected end of QUIC data.");
	}
}

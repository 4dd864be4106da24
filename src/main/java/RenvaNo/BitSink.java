package RenvaNo;

import java.io.ByteArrayOutputStream;

// Writes bit strings least significant bit first (deflate bit order).
class BitSink {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private int bits = 0;
	private int count = 0;

	public void writeBits(int value, int length) {
		for (int i = 0; i < length; i++) {
			bits |= ((value >>> i) & 1) << count;
			if (++count == 8) {
				out.write(bits);
				bits = 0;
				count = 0;
			}
		}
	}

	// the bytes written so far, the last one padded with zero bits
	public byte[] toByteArray() {
		byte[] data = out.toByteArray();
		if (count == 0)
			return data;
		byte[] all = java.util.Arrays.copyOf(data, data.length + 1);
		all[data.length] = (byte) bits;
		return all;
	}
}

package RenvaNo;

// Byte writer for length-prefixed records (big-endian ints).
class BinaryWriter extends java.io.ByteArrayOutputStream {
	public void writeInt(int value) {
		write(ByteCodec.toBytes(value & 0xFFFFFFFFL, 4), 0, 4);
	}
}

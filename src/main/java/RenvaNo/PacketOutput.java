package RenvaNo;

import java.io.IOException;
import java.nio.charset.Charset;

// Sink of a MySQL packet payload: bytes, little-endian integers and strings (PacketBuffer is the in-memory one).
interface PacketOutput {
    void writeByte(int value) throws IOException;

    void writeBytes(byte[] data) throws IOException;

    void writeRange(byte[] data, int offset, int length) throws IOException;

    void writeString(String value, Charset charset) throws IOException;

    byte[] toByteArray();

    default void writeInt2(int value) throws IOException {
        writeLittleEndian(value, 2);
    }

    default void writeInt3(int value) throws IOException {
        writeLittleEndian(value, 3);
    }

    default void writeInt4(int value) throws IOException {
        writeLittleEndian(value, 4);
    }

    default void writeLong(long value) throws IOException {
        writeLittleEndian(value, 8);
    }

    default void write(String value, Charset charset) throws IOException {
        writeString(value, charset);
    }

    default void writeLittleEndian(long value, int size) throws IOException {
        for (int i = 0; i < size; i++, value >>>= 8)
            writeByte((int) (value & 0xFF));
    }

    static byte[] encodeString(String value, Charset charset) {
        return value == null ? null : value.getBytes(charset);
    }
}

package RenvaNo;

import java.io.IOException;

// Reads a received MySQL packet: 3-byte payload length, sequence id, then the payload fields.
class PacketReader extends ByteArrayInput {
    public PacketReader(byte[] data) {
        super(data);
    }

    public int readLength() throws IOException {
        return readUnsignedInt24();
    }

    public int readByte() throws IOException {
        return readUnsignedByte();
    }

    public boolean hasMore() throws IOException {
        return isAvailable();
    }
}

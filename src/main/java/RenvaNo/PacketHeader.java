/*
 * parse reads a 24-bit little-endian size and the byte at offset 3, and records a length that
 * includes the 4 header bytes, e.g. size 100 gives 104. increment steps a sequence byte, wrapping
 * 127 to -128.
 */
package RenvaNo;

final class PacketHeader {

    public final byte[] data;
    public final byte type;
    public final int length;

    public PacketHeader(byte tb, byte[] rgb) {
        type = tb;
        data = rgb;
        length = rgb.length;
    }

    private PacketHeader(byte tb, int i) {
        type = tb;
        length = i;
        data = new byte[0];
    }

    public static PacketHeader parse(byte[] header, long maxSize) throws Exception {
        int i = LittleEndianReader.readUnsignedInt24At(header, 0);
        if ((i < 0) || (i > maxSize)) {
            throw ExceptionConverter.convert(new ErrorInfo(Localizer.localize("Invalid packet size.")));
        }
        int num2 = LittleEndianReader.readUnsignedByteAt(header, 3);
        return new PacketHeader((byte) num2, i + 4);
    }

    public static byte increment(byte seqno) {
        return (byte) (seqno + 1);
    }
}

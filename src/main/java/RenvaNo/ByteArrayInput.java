package RenvaNo;

import java.io.IOException;

public class ByteArrayInput extends LittleEndianReader {
    private static byte[] emptyBytes = new byte[0];
    private byte[] data;
    private int position;
    private int limit;
    private int mark;

    public ByteArrayInput(byte[] data) {
        this.mark = -1;
        this.position = -1;
        if (data != null) {
            this.data = data;
            this.limit = data.length;
        } else {
            this.data = emptyBytes;
            this.limit = 0;
        }

    }

    @Override
    public int read() throws IOException {
        return this.limit - (this.position + 1);
    }

    @Override
    public boolean isAvailable() throws IOException {
        return this.position + 1 < this.limit;
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return 255 & this.data[++this.position];
    }

    @Override
    public int readInto(byte[] buf, int off, int len) throws IOException {
        System.arraycopy(this.data, this.position + 1, buf, off, len);
        this.position += len;
        return len;
    }
}

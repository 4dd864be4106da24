package RenvaNo;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

// Encodes written text into a fixed-size byte buffer and hands each full buffer (and the rest on flush) to a consumer.
class ByteBufferStream {
    private final ByteBuffer buffer;
    private final CharsetEncoder encoder;
    private final ByteConsumer consumer;

    public ByteBufferStream(int size, Charset charset, ByteConsumer consumer) {
        this.buffer = ByteBuffer.allocate(Math.max(size, 16));
        this.encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        this.consumer = consumer;
    }

    public void write(String s) throws Exception {
        CharBuffer in = CharBuffer.wrap(s);
        while (true) {
            CoderResult r = encoder.encode(in, buffer, true);
            if (r.isOverflow())
                drain();
            else
                break;
        }
        encoder.reset();
    }

    public void flush() throws Exception {
        drain();
    }

    private void drain() throws Exception {
        buffer.flip();
        if (buffer.hasRemaining())
            consumer.consume(buffer.array(), buffer.position(), buffer.remaining());
        buffer.clear();
    }
}

package RenvaNo;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

// Decodes response bytes, chunk by chunk (a character may span chunks), to the characters of a CharSink.
public class TextDecoder {
	private final CharsetDecoder decoder;
	private final CharSink sink;
	private byte[] pending = new byte[0];

	public TextDecoder(String charset, CharSink sink) {
		String name = "UTF8".equalsIgnoreCase(charset) ? "UTF-8" : charset;
		this.decoder = Charset.forName(name).newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
		this.sink = sink;
	}

	public void decode(byte[] data, int offset, int length) throws Exception {
		byte[] all = new byte[pending.length + length];
		System.arraycopy(pending, 0, all, 0, pending.length);
		System.arraycopy(data, offset, all, pending.length, length);
		ByteBuffer in = ByteBuffer.wrap(all);
		CharBuffer out = CharBuffer.allocate(all.length + 1);
		decoder.decode(in, out, false);
		pending = java.util.Arrays.copyOfRange(all, in.position(), all.length);
		out.flip();
		if (out.remaining() > 0)
			sink.onCharacters(out.array(), 0, out.remaining());
	}
}

/*
 * Builds DER-encoded bytes in memory. Opening an element pushes the current buffer and the tag
 * onto two stacks and starts a fresh buffer. Closing it pops both and writes tag, length and the
 * collected content into the enclosing buffer. Primitive writers emit a complete element into
 * whichever buffer is current.
 */
package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Stack;

// DER writer: each begin/start call opens a constructed element that the next end call closes.
public class MessageWriter {
	protected ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final Stack<ByteArrayOutputStream> outer = new Stack<ByteArrayOutputStream>();
	private final Stack<Integer> tags = new Stack<Integer>();

	public void startElement(int tag) {
		tags.push(tag);
		outer.push(out);
		out = new ByteArrayOutputStream();
	}

	public void endElement() {
		// Ending with no open element throws, so every begin call needs a matching end call.
		if (tags.isEmpty())
			throw new CryptoException(446, "CAsnWriter: no element to end.");
		byte[] content = out.toByteArray();
		out = outer.pop();
		writeBytes(tags.pop(), content);
	}

	public void beginSequence() { startElement(48); }
	public void endSequence() { endElement(); }
	public void beginSet() { startElement(49); }
	public void endSet() { endElement(); }
	public void beginTag(int tag) { startElement(tag); }
	public void endTag() { endElement(); }

	// an element of the given tag around the content
	public void writeBytes(int tag, byte[] content) {
		out.write(tag);
		if (content.length < 128) {
			out.write(content.length);
		} else {
			// Long-form length means the count of length octets follows the 0x80 bit. Example: 300
			// needs 9 bits, so octets is 2 and the header is 0x82 followed by two length bytes.
			int octets = (32 - Integer.numberOfLeadingZeros(content.length) + 7) / 8;
			out.write(128 | octets);
			writeRaw(ByteCodec.toBytes(content.length, octets));
		}
		writeRaw(content);
	}

	public void writeRaw(byte[] data) {
		out.write(data, 0, data.length);
	}

	// INTEGER from its content octets
	public void writeInteger(byte[] content) { writeBytes(2, content); }
	/**
	 * BigInteger gives the minimal two's-complement bytes, e.g. 128 becomes 00 80 so it stays
	 * positive.
	 */
	public void writeInteger(int value) { writeBytes(2, BigInteger.valueOf(value).toByteArray()); }
	public void writeInt(int value) { writeInteger(value); }
	public void writeOctetString(byte[] data) { writeBytes(4, data); }

	// BIT STRING with no unused bits
	public void writeBytes(byte[] bits) { writeTagged(3, bits); }

	// bit string content under the given tag
	public void writeTagged(int tag, byte[] bits) {
		writeBytes(tag, ByteCodec.concat(new byte[1], bits));
	}

	public void writeOid(String oid) {
		String[] parts = oid.split("\\.");
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (int i = 1; i < parts.length; i++) {
			// The first two arcs merge as first*40 + second, and each arc is written in base 128
			// with the high bit on all but its last byte. Example: "1.2.840" gives 42, then 840 as
			// 0x86 0x48.
			long arc = Long.parseLong(parts[i]) + (i == 1 ? Long.parseLong(parts[0]) * 40 : 0);
			for (int shift = (63 - Long.numberOfLeadingZeros(arc | 1)) / 7 * 7; shift > 0; shift -= 7)
				content.write((int) (arc >>> shift) & 127 | 128);
			content.write((int) arc & 127);
		}
		writeBytes(6, content.toByteArray());
	}

	// times keep their form (UTCTime or GeneralizedTime); other text is a UTF8String
	public void writeString(String text) {
		if (text.matches("\\d{12}Z"))
			writeBytes(23, ByteCodec.toBytes(text, "US-ASCII"));
		else if (text.matches("\\d{14}(\\.\\d+)?Z"))
			writeBytes(24, ByteCodec.toBytes(text, "US-ASCII"));
		else
			writeBytes(12, ByteCodec.toUtf8(text));
	}

	/**
	 * This is the outermost buffer only once every element has been ended; while elements are open
	 * it returns the innermost one.
	 */
	public byte[] toByteArray() {
		return out.toByteArray();
	}
}

package RenvaNo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

// Static byte/text helpers: conversions (toBytes/toText are ISO-8859-1, lossless), big-endian integers, base64, hex.
public class ByteCodec {

	public static byte[] toBytes(String text) {
		return text == null ? EmptyBytes.EMPTY : text.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static byte[] toBytes(String text, String charset) {
		if (charset == null || charset.length() == 0)
			return toBytes(text);
		try {
			return text.getBytes(Charset.forName(charset));
		} catch (IllegalArgumentException ex) {
			throw new CodecException(ex);
		}
	}

	public static byte[] encode(String text, String charset) {
		return toBytes(text, charset);
	}

	public static String toText(byte[] data) {
		return data == null ? null : new String(data, StandardCharsets.ISO_8859_1);
	}

	public static String toAscii(byte[] data) {
		return new String(data, StandardCharsets.US_ASCII);
	}

	public static String toUtf8(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}

	public static byte[] toUtf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	public static boolean isUtf8(String charset) {
		return "utf-8".equalsIgnoreCase(charset) || "utf8".equalsIgnoreCase(charset);
	}

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	// the value as length big-endian bytes
	public static byte[] toBytes(long value, int length) {
		byte[] result = new byte[length];
		for (int i = length - 1; i >= 0; i--, value >>>= 8)
			result[i] = (byte) value;
		return result;
	}

	// the big-endian unsigned value of length bytes at offset
	public static int toInt(byte[] data, int offset, int length) {
		int value = 0;
		for (int i = 0; i < length; i++)
			value = (value << 8) | (data[offset + i] & 0xFF);
		return value;
	}

	public static int toInt32(byte[] data) {
		return toInt(data, 0, data.length);
	}

	public static byte[] subArray(byte[] data, int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	public static byte[] convert(byte[] data) {
		return data == null ? EmptyBytes.EMPTY : data.clone();
	}

	public static boolean equal(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	// base64, with MIME line breaks when lineBreaks
	public static byte[] encode(byte[] data, boolean lineBreaks) {
		return (lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(data);
	}

	public static String encodeBase64Url(byte[] data) {
		return Base64.getUrlEncoder().encodeToString(data);
	}

	// the text escaped for XML content and attributes
	public static String encode(String text) {
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String stripTrailing(String text, char[] chars) {
		int end = text.length();
		while (end > 0 && new String(chars).indexOf(text.charAt(end - 1)) >= 0)
			end--;
		return text.substring(0, end);
	}

	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		return sb.toString();
	}

	public static String newId() {
		return UUID.randomUUID().toString();
	}
}

package RenvaNo;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// Mutable holder of text or bytes (not java.nio): bytes given as bytes come back unchanged, text as UTF-8.
public class ByteBuffer {
	private final StringBuilder text = new StringBuilder();
	private byte[] data; // set while the content was given as bytes
	private int count;

	public ByteBuffer() {
	}

	private StringBuilder text() {
		if (data != null) {
			text.setLength(0);
			text.append(new String(data, 0, count, StandardCharsets.UTF_8));
			data = null;
		}
		return text;
	}

	// ---- bytes ----
	public byte[] getBytes() {
		return data != null ? Arrays.copyOf(data, count) : text.toString().getBytes(StandardCharsets.UTF_8);
	}

	public void setBytes(byte[] bytes) {
		setBytes(bytes, bytes == null ? 0 : bytes.length);
	}

	public void setBytes(byte[] bytes, int length) {
		clear();
		put(bytes, length);
	}

	public void replaceBytes(byte[] bytes) {
		setBytes(bytes);
	}

	// appends the first length bytes of bytes
	public void put(byte[] bytes, int length) {
		put(bytes, 0, length);
	}

	// appends length bytes of bytes from offset
	public void put(byte[] bytes, int offset, int length) {
		if (data == null) {
			data = getBytes();
			count = data.length;
			text.setLength(0);
		}
		if (bytes == null || length <= 0)
			return;
		if (count + length > data.length)
			data = Arrays.copyOf(data, Math.max(count + length, data.length * 2));
		System.arraycopy(bytes, offset, data, count, length);
		count += length;
	}

	public int size() {
		return length();
	}

	public int length() {
		return data != null ? count : text.length();
	}

	public void clear() {
		data = null;
		count = 0;
		text.setLength(0);
	}

	// ---- text ----
	public String get() {
		return text().toString();
	}

	public String getText() {
		return get();
	}

	public String getValue() {
		return get();
	}

	public String asString() {
		return get();
	}

	@Override
	public String toString() {
		return get();
	}

	public void set(String value) {
		clear();
		if (value != null)
			text.append(value);
	}

	public void setText(String value) {
		set(value);
	}

	public void setValue(String value) {
		set(value);
	}

	public ByteBuffer append(String value) {
		text().append(value);
		return this;
	}

	public ByteBuffer append(char c) {
		text().append(c);
		return this;
	}

	public void appendChar(char c) {
		append(c);
	}

	public void appendLong(long value) {
		text().append(value);
	}

	// appends the value URL-encoded (UTF-8)
	public void appendEncoded(String value) {
		if (value != null)
			text().append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	// URL-decodes the content
	public void decodeValue() {
		set(URLDecoder.decode(get(), StandardCharsets.UTF_8));
	}

	// C style (%lld, %s) formats
	private static String cformat(String pattern, Object[] args) {
		return String.format(pattern.replaceAll("%l{1,2}([dux])", "%$1").replace("%u", "%d"), args);
	}

	public void format(String pattern, Object... args) {
		set(cformat(pattern, args));
	}

	public void setFormat(String pattern, Object... args) {
		set(cformat(pattern, args));
	}

	public void appendFormat(String pattern, Object... args) {
		text().append(cformat(pattern, args));
	}

	public char charAt(int index) {
		return text().charAt(index);
	}

	public int indexOf(char c) {
		return text().indexOf(String.valueOf(c));
	}

	public boolean contains(String value) {
		return text().indexOf(value) >= 0;
	}

	public boolean contentEquals(String value) {
		return get().equals(value);
	}

	public boolean endsWith(String value) {
		return get().endsWith(value);
	}

	public void ensureEndsWith(char c) {
		StringBuilder sb = text();
		if (sb.length() == 0 || sb.charAt(sb.length() - 1) != c)
			sb.append(c);
	}

	public String substring(int start) {
		return text().substring(start);
	}

	public String substringFrom(int start) {
		return substring(start);
	}

	// keeps [start, end) and returns it; end < 0 means up to the end
	public String substring(int start, int end) {
		StringBuilder sb = text();
		if (end < 0 || end > sb.length())
			end = sb.length();
		String kept = sb.substring(start, end);
		set(kept);
		return kept;
	}

	public void crop(int start, int end) {
		substring(start, end);
	}

	public void retainRange(int start, int end) {
		substring(start, end);
	}

	public void deleteBefore(int index) {
		text().delete(0, Math.min(index, text.length()));
	}

	public void trim() {
		set(get().trim());
	}

	// trims the URL and turns backslashes into slashes
	public void normalize() {
		set(get().trim().replace('\\', '/'));
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof ByteBuffer)
			return Arrays.equals(getBytes(), ((ByteBuffer) other).getBytes());
		return other instanceof String && get().equals(other);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getBytes());
	}
}

package RenvaNo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

// Mutable text buffer: the ByteBuffer text holder under the names the SOAP/RPC file client uses.
public class TextBuffer extends ByteBuffer {

	public String getString() {
		return get();
	}

	public String build() {
		return get();
	}

	public int toInt() {
		return Integer.parseInt(get().trim());
	}

	public void set(TextBuffer other) {
		set(other.get());
	}

	public void set(int value) {
		set(String.valueOf(value));
	}

	// keeps [start, end); end < 0 means up to the end
	public void keepRange(int start, int end) {
		substring(start, end);
	}

	public void keepFrom(int start) {
		set(substring(start));
	}

	public void removeBefore(int index) {
		deleteBefore(index);
	}

	public int indexOf(String value) {
		return get().indexOf(value);
	}

	public int indexOf(String value, int from) {
		return get().indexOf(value, from);
	}

	public int indexOf(char c, int from) {
		return get().indexOf(c, from);
	}

	public int lastIndexOf(String value) {
		return get().lastIndexOf(value);
	}

	public int lastIndexOf(char c) {
		return get().lastIndexOf(c);
	}

	public boolean startsWith(String value) {
		return get().startsWith(value);
	}

	public boolean equalsIgnoreCase(String value) {
		return get().equalsIgnoreCase(value);
	}

	// appends a URL path part: percent-encoded, spaces as %20, '/' kept
	public void appendUrlEncoded(String value) {
		if (value != null)
			append(URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/"));
	}

	public void appendXmlEscaped(String value) {
		append(ByteCodec.encode(value));
	}
}

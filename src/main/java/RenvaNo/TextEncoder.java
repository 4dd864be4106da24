package RenvaNo;

import java.nio.charset.StandardCharsets;

// Encodes response text to bytes (UTF-8, as the writers declare).
public class TextEncoder {
	public static byte[] getBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}

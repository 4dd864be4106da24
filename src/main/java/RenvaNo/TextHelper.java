package RenvaNo;

// Text helpers for header parameters.
public class TextHelper {

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static long parseHex(String text) {
		return Long.parseLong(text.trim(), 16);
	}
}

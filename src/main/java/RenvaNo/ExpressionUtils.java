package RenvaNo;

// Helpers for expression texts.
public class ExpressionUtils {
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	// text is a call of (or the name of) the function name
	public static boolean isFunctionNamed(String text, String name) {
		int paren = text == null ? -1 : text.indexOf('(');
		return text != null && (paren < 0 ? text : text.substring(0, paren)).trim().equalsIgnoreCase(name);
	}
}

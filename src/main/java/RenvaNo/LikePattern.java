package RenvaNo;

// Classifies a LIKE pattern by the OData function that can evaluate it.
public class LikePattern {
	public enum Kind { Equals, StartsWith, EndsWith, Contains, Pattern }

	public static Kind classify(String p) {
		if (p == null || p.indexOf('_') >= 0 || p.indexOf('\\') >= 0) // an escape: see matches
			return Kind.Pattern;
		String core = p;
		boolean lead = core.startsWith("%"), trail = core.length() > 1 && core.endsWith("%");
		if (lead) core = core.substring(1);
		if (trail && core.endsWith("%")) core = core.substring(0, core.length() - 1);
		if (core.indexOf('%') >= 0)
			return Kind.Pattern;
		if (lead && trail) return Kind.Contains;
		if (lead) return Kind.EndsWith;
		if (trail) return Kind.StartsWith;
		return Kind.Equals;
	}

	// whether value matches the SQL LIKE pattern (% any text, _ one character, \\ takes the next one as it is); no pattern matches all
	public static boolean matches(String value, String pattern, boolean caseSensitive) {
		if (pattern == null)
			return true;
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			int c = pattern.codePointAt(i);
			if (c == '\\' && i + 1 < pattern.length())
				c = pattern.codePointAt(++i);
			else if (c == '%' || c == '_') {
				regex.append(c == '%' ? ".*" : ".");
				continue;
			}
			i += Character.charCount(c) - 1; // a character outside the BMP is one character (both its halves)
			regex.append(java.util.regex.Pattern.quote(new String(Character.toChars(c))));
		}
		return value != null && java.util.regex.Pattern.compile(regex.toString(), caseSensitive ? java.util.regex.Pattern.DOTALL
			: java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(value).matches();
	}

	// the pattern without its leading/trailing %
	public static String strip(String p) {
		String s = p.startsWith("%") ? p.substring(1) : p;
		return s.endsWith("%") ? s.substring(0, s.length() - 1) : s;
	}
}

package RenvaNo;

// Name patterns with '*' and '?' (case-insensitive).
public class WildcardMatcher {
	public static boolean matches(String value, String pattern) {
		return TypeHelper.matchesWildcard(value, pattern);
	}
}

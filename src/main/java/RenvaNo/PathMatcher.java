package RenvaNo;

import java.util.Collection;

// Matching of JSON paths ("/json/d/results/Title"): equal ignoring case, '*' matching one step.
public class PathMatcher {
	public static boolean matches(String pattern, String path) {
		if (pattern == null || path == null)
			return false;
		String[] a = pattern.split("/");
		String[] b = path.split("/");
		if (a.length != b.length)
			return false;
		for (int i = 0; i < a.length; i++)
			if (!a[i].equals("*") && !a[i].equalsIgnoreCase(b[i]))
				return false;
		return true;
	}

	public static boolean matchesAny(Collection<String> patterns, String path) {
		for (String p : patterns)
			if (matches(p, path))
				return true;
		return false;
	}
}

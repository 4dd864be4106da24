package RenvaNo;

// Classifies a LIKE pattern by the OData function that can evaluate it.
public class LikePattern {
	public enum Kind { Equals, StartsWith, EndsWith, Contains, Pattern }

	public static Kind classify(String p) {
		if (p == null || p.indexOf('_') >= 0)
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

	// the pattern without its leading/trailing %
	public static String strip(String p) {
		String s = p.startsWith("%") ? p.substring(1) : p;
		return s.endsWith("%") ? s.substring(0, s.length() - 1) : s;
	}
}

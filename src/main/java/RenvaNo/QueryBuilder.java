package RenvaNo;

// A text value of a SOAP client (setValue/append/getValue) that also builds a URL (setBase, appendPath, build).
public class QueryBuilder extends TextBuffer {
	public QueryBuilder setBase(String base) {
		set(base == null ? "" : base);
		return this;
	}

	// adds "/segment", with exactly one '/' between
	public QueryBuilder appendPath(String segment) {
		String v = getValue();
		if (segment == null || segment.length() == 0)
			return this;
		if (v.endsWith("/") && segment.startsWith("/"))
			segment = segment.substring(1);
		else if (!v.endsWith("/") && !segment.startsWith("/") && v.length() > 0)
			segment = "/" + segment;
		append(segment);
		return this;
	}

	public String build() {
		return getValue();
	}
}

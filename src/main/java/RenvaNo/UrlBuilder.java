package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Builds a URL from a base, path segments and query parameters (values as given; build(true) URL-encodes them).
public class UrlBuilder {
	private String base;
	private final List<String[]> params = new ArrayList<String[]>();

	public UrlBuilder(String url) {
		url = url == null ? "" : url;
		int q = url.indexOf('?');
		base = q < 0 ? url : url.substring(0, q);
		if (q >= 0)
			setQuery(url.substring(q + 1));
	}

	public UrlBuilder copy() {
		UrlBuilder b = new UrlBuilder(base);
		for (String[] p : params)
			b.params.add(new String[] { p[0], p[1] });
		return b;
	}

	// adds "/seg" for each segment
	public UrlBuilder appendPath(String[] segments) {
		StringBuilder sb = new StringBuilder(base);
		for (String s : segments) {
			if (s == null || s.length() == 0)
				continue;
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/')
				sb.append('/');
			sb.append(s.startsWith("/") ? s.substring(1) : s);
		}
		base = sb.toString();
		return this;
	}

	// sets (replaces) a query parameter
	public UrlBuilder setParameter(String name, String value) {
		for (String[] p : params)
			if (p[0].equals(name)) {
				p[1] = value;
				return this;
			}
		params.add(new String[] { name, value });
		return this;
	}

	public UrlBuilder addQuery(String name, String value) {
		params.add(new String[] { name, value });
		return this;
	}

	// replaces the whole query string ("a=1&b=2", no '?')
	public UrlBuilder setQuery(String query) {
		params.clear();
		if (query == null)
			return this;
		for (String part : query.split("&")) {
			if (part.length() == 0)
				continue;
			int eq = part.indexOf('=');
			params.add(eq < 0 ? new String[] { part, null } : new String[] { part.substring(0, eq), part.substring(eq + 1) });
		}
		return this;
	}

	public String build(boolean encode) {
		StringBuilder sb = new StringBuilder(base);
		char sep = '?';
		for (String[] p : params) {
			sb.append(sep).append(p[0]);
			if (p[1] != null)
				sb.append('=').append(encode ? StringUtils.urlEncode(p[1]) : p[1].replace(" ", "%20"));
			sep = '&';
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return build(false);
	}
}

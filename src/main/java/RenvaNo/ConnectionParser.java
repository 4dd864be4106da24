package RenvaNo;

import java.util.List;

// Helpers of the table readers and requests: value kinds of REST filters, WHERE values, the table href with its
// {placeholders} filled, which LISTTABLES table types are asked for, traffic logging, connection header store.
public class ConnectionParser {
	public enum ValueType { STRING, NUMBER, BOOLEAN, NULL, DATETIME }

	// the value compared to the column in WHERE (column = value), else null
	public static String findValue(Expression where, String columnName) {
		return ColumnUtils.findFilterValue(where, columnName);
	}

	// the href (of ';'-separated table hrefs) whose {placeholders} the filters all give, with the values in it;
	// the href with the most placeholders wins. encode: URL-encode values; quote: double ' in values;
	// ignoreCase: placeholder names match keys ignoring case; fallback: the first href without placeholders if none fits.
	public static String buildPathSuffix(List<FilterEntry> filters, String[] hrefs, boolean encode, boolean quote, boolean ignoreCase, boolean fallback) {
		String best = null;
		int bestCount = -1;
		if (hrefs != null)
			for (String href : hrefs) {
				String result = href;
				int count = 0;
				boolean complete = true;
				int open;
				while (complete && (open = result.indexOf('{')) >= 0) {
					int close = result.indexOf('}', open);
					if (close < 0)
						break;
					String name = result.substring(open + 1, close);
					String value = null;
					for (FilterEntry f : filters)
						if (ignoreCase ? f.key.equalsIgnoreCase(name) : f.key.equals(name))
							value = f.value;
					if (value == null) {
						complete = false;
						break;
					}
					if (quote)
						value = value.replace("'", "''");
					if (encode)
						value = StringUtils.urlEncode(value);
					result = result.substring(0, open) + value + result.substring(close + 1);
					count++;
				}
				if (complete && count > bestCount && (count > 0 || fallback)) {
					best = result;
					bestCount = count;
				}
			}
		return best == null ? "" : best;
	}

	// LISTTABLES: whether the tables (lists) are asked for (input tabletype empty or naming TABLE)
	public static boolean includesTables(RequestContext context) {
		String type = context.getInput("tabletype");
		return !ColumnUtils.isStandardTablesQuery(context) && (StringUtils.isNullOrEmpty(type) || type.toUpperCase().contains("TABLE"));
	}

	// LISTTABLES: whether the views are asked for (input tabletype empty or naming VIEW)
	public static boolean includesViews(RequestContext context) {
		String type = context.getInput("tabletype");
		return !ColumnUtils.isStandardTablesQuery(context) && (StringUtils.isNullOrEmpty(type) || type.toUpperCase().contains("VIEW"));
	}

	// logs a response read (source, bytes, time) at the verbose level of the connection's logger
	public static void logTraffic(ClientConnection connection, String source, int bytes, long millis) {
		if (connection == null || connection.getLogger() == null)
			return;
		DiagnosticLogger log = connection.getLogger();
		if (log.isEnabled(3, null))
			log.log(3, null, "Read {0} bytes from {1} in {2} ms.", bytes, source, millis);
	}

	public static Object get(HttpHeaders headers, String name) {
		return headers == null ? null : headers.get(name);
	}

	public static void set(HttpHeaders headers, String name, String value) {
		if (headers != null)
			headers.put(name, value);
	}
}

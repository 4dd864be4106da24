package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// The values of a multi-valued field given as one comma separated text (a value with a comma is double quoted).
public class DelimitedList {
	private final List<String> items = new ArrayList<String>();

	public void parse(String text) {
		items.clear();
		if (text == null)
			return;
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' && quoted && i + 1 < text.length() && text.charAt(i + 1) == '"') {
				cur.append('"');
				i++;
			} else if (c == '"') {
				quoted = !quoted;
			} else if (c == ',' && !quoted) {
				items.add(cur.toString());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		items.add(cur.toString());
	}

	// trims the values and drops the empty ones
	public void prepare() {
		List<String> kept = new ArrayList<String>();
		for (String s : items)
			if (!s.trim().isEmpty())
				kept.add(s.trim());
		items.clear();
		items.addAll(kept);
	}

	public int count() {
		return items.size();
	}

	public String get(int index) {
		return items.get(index);
	}

	// one text of values, quoting those that need it (the inverse of parse)
	public static String join(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(v.indexOf(',') >= 0 || v.indexOf('"') >= 0 ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
		}
		return sb.toString();
	}
}

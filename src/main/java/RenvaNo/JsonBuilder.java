package RenvaNo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// Builds a JSON request body from paths: set("/json/parameters/ViewXml", xml, STRING), "/json/uris[0]" for array items.
public class JsonBuilder {
	private final LinkedHashMap<String, Object> root = new LinkedHashMap<String, Object>();

	// raw JSON text of a value that is written as is
	private static final class Raw {
		final String text;
		Raw(String text) { this.text = text; }
	}

	@SuppressWarnings("unchecked")
	public void set(String path, String value, JsonValueType type) {
		String[] parts = path.replaceFirst("^/?json/?", "").split("/");
		Object node = root;
		for (int i = 0; i < parts.length; i++) {
			String name = parts[i];
			int index = -1, b = name.indexOf('[');
			if (b >= 0 && name.endsWith("]")) {
				index = Integer.parseInt(name.substring(b + 1, name.length() - 1));
				name = name.substring(0, b);
			}
			boolean last = i == parts.length - 1;
			Object leaf = value == null || (type != JsonValueType.STRING && value.trim().isEmpty()) ? new Raw("null") : type == JsonValueType.STRING ? value : new Raw(value.trim().toLowerCase());
			Map<String, Object> map = (Map<String, Object>) node;
			if (index >= 0) {
				ArrayList<Object> list = (ArrayList<Object>) map.computeIfAbsent(name, k -> new ArrayList<Object>());
				while (list.size() <= index)
					list.add(new LinkedHashMap<String, Object>());
				if (last)
					list.set(index, leaf);
				node = list.get(index);
			} else if (last)
				map.put(name, leaf);
			else
				node = map.computeIfAbsent(name, k -> new LinkedHashMap<String, Object>());
		}
	}

	public void add(String path, String value, JsonValueType type) {
		set(path, value, type);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb, root);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object value) {
		if (value instanceof Raw)
			sb.append(((Raw) value).text);
		else if (value instanceof String)
			sb.append('"').append(escape((String) value, false)).append('"');
		else if (value instanceof ArrayList) {
			sb.append('[');
			String sep = "";
			for (Object o : (ArrayList<Object>) value) {
				sb.append(sep);
				write(sb, o);
				sep = ",";
			}
			sb.append(']');
		} else {
			sb.append('{');
			String sep = "";
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				sb.append(sep);
				sb.append('"').append(escape(e.getKey(), false)).append('"');
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		}
	}

	// a JSON string's content: quotes, backslashes and control characters escaped (and < > when html)
	static String escape(String s, boolean html) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c == '\n')
				sb.append("\\n");
			else if (c == '\r')
				sb.append("\\r");
			else if (c == '\t')
				sb.append("\\t");
			else if (c < 0x20 || html && (c == '<' || c == '>'))
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
}

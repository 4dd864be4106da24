package RenvaNo;

// Reads values of a JSON document by path ("/json/d/Logs/results/[0]/", items 0-based, names ignoring case);
// getValue gives a string's text or an object's/array's JSON.
public class JsonPathReader {
	private String text;
	private ResponseDocument.Node root, current;

	public void reset() {
		text = null;
		root = current = null;
	}

	// options of the original reader (string processing); strings are always unescaped
	public void setOption(String option) {
	}

	public void load(String json) {
		text = json;
	}

	public void parse() {
		JsonReader reader = new JsonReader();
		reader.setJson(text);
		reader.parse();
		root = reader.root;
	}

	public boolean select(String path) {
		StringBuilder p = new StringBuilder();
		for (String part : path.split("/"))
			if (part.startsWith("[") && part.endsWith("]"))
				p.append("/[").append(Integer.parseInt(part.substring(1, part.length() - 1)) + 1).append(']');
			else if (!part.isEmpty())
				p.append('/').append(part);
		java.util.List<ResponseDocument.Node> nodes = root == null ? java.util.List.of() : JsonResponseParser.select(root, p.toString());
		current = nodes.isEmpty() ? null : nodes.get(0);
		return current != null;
	}

	public int getCount() {
		return current == null ? 0 : current.children.size();
	}

	public String getValue() {
		return current == null ? null : current.value;
	}
}

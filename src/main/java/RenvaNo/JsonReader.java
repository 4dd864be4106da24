package RenvaNo;

// A JSON reader by paths: "/json/Rows/[1]/Cells" (1-based items) or JSONPath "$.[0].ErrorInfo" (0-based); names match ignoring case.
public class JsonReader extends ResponseDocument {
	public JsonReader() {
	}

	// source and lock of the streaming reader: the text is given by setSource
	public JsonReader(Object source, Object lock) {
	}

	// the parser always accepts bare values and unescapes strings
	public void setLenient(boolean lenient) {
	}

	public void setOptions(String options) {
	}

	public void setSource(String text) {
		load(text);
	}

	public void setJson(String text) {
		load(text);
	}

	private Node find(String path) {
		if (root == null)
			parse();
		boolean jsonPath = path.startsWith("$");
		Node node = null;
		for (String part : path.split(jsonPath ? "\\." : "/")) {
			if (part.isEmpty())
				continue;
			if (node == null) {
				node = root;
				if (part.equals("$") || part.equalsIgnoreCase(root.name))
					continue;
			}
			Node found = null;
			if (part.startsWith("[") && part.endsWith("]")) {
				int i = Integer.parseInt(part.substring(1, part.length() - 1)) - (jsonPath ? 0 : 1);
				found = i >= 0 && i < node.children.size() ? node.children.get(i) : null;
			} else
				for (Node c : node.children)
					if (c.name.equalsIgnoreCase(part)) {
						found = c;
						break;
					}
			if (found == null)
				return null;
			node = found;
		}
		return node == null ? root : node;
	}

	@Override
	public boolean has(String path) {
		Node node = find(path);
		if (node != null)
			current = node;
		return node != null;
	}

	public boolean hasPath(String path) {
		return has(path);
	}

	// selects the node at path; getString then gives null and getCount 0 if there is none
	public void seekPath(String path) {
		current = find(path);
	}

	public String getString() {
		return current == null ? null : current.value;
	}

	public int getCount() {
		return current == null ? 0 : current.children.size();
	}

	public int count() {
		return getCount();
	}

	public String getKey(int i) {
		return current.children.get(i).name;
	}

	public String getValue(int i) {
		return current.children.get(i).value;
	}

	public JsonElement readNode(String path) {
		Node node = find(path);
		if (node == null)
			throw new CryptoException(602, "No " + path + " in the response.");
		return toElement(node);
	}

	// strings keep their quotes in a JsonElement
	private static JsonElement toElement(Node node) {
		JsonElement e = new JsonElement(node.name, node.quoted ? "\"" + node.value + "\"" : node.value);
		for (Node c : node.children)
			e.addChild(toElement(c));
		return e;
	}
}

package RenvaNo;

import java.util.Vector;

// A JSON node: its name, its value as written (strings keep their quotes) and its children (object members, array items).
public class JsonElement {
	private final String name;
	private final String value;
	private final Vector children = new Vector();

	public JsonElement(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public Vector getChildren() {
		return children;
	}

	public void addChild(JsonElement child) {
		children.add(child);
	}

	// levels of structure below this node: 0 for a plain value
	public int getDepth() {
		int depth = 0;
		for (Object c : children)
			depth = Math.max(depth, ((JsonElement) c).getDepth() + 1);
		return depth;
	}
}

package RenvaNo;

import java.util.Stack;

// Captures JSON values (objects and arrays as JSON text) at the paths pushed while streaming tokens:
// push(path) starts one, pushValue adds a member, closeArray/closeObject end nested containers; complete at depth 0.
public class ParseState {
	private static class Capture {
		String path;
		String parent;
		StringBuilder text = new StringBuilder();
		int depth;
		boolean started;
	}

	private final Stack<Capture> captures = new Stack<Capture>();
	private boolean enabled = true;

	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public boolean isEmpty() { return !enabled || captures.isEmpty(); }
	public String getPath() { return captures.isEmpty() ? "" : captures.peek().path; }
	public String getValue() { return captures.isEmpty() ? null : captures.peek().text.toString(); }
	public boolean isComplete() { return !captures.isEmpty() && captures.peek().started && captures.peek().depth == 0; }

	public void push(String path) {
		Capture c = new Capture();
		c.path = path;
		captures.push(c);
	}

	public void pop() {
		if (!captures.isEmpty())
			captures.pop();
	}

	public void setArrayParent(String parent) { if (!captures.isEmpty()) captures.peek().parent = parent; }
	public void setObjectParent(String parent) { if (!captures.isEmpty()) captures.peek().parent = parent; }

	// a member (name may be a bracket token) and its value
	public void pushValue(String name, String value) {
		if (captures.isEmpty())
			return;
		Capture c = captures.peek();
		if (name.equals("{") || name.equals("[")) {
			comma(c);
			c.text.append(name);
			c.depth++;
			c.started = true;
			return;
		}
		if (value == null)
			return;
		comma(c);
		if (c.depth > 0 && c.text.length() > 0 && c.text.charAt(c.text.length() - 1) != ':' && !name.isEmpty() && !name.equals(","))
			c.text.append('"').append(name.replace("\"", "\\\"")).append("\":");
		c.text.append('"').append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		c.started = true;
	}

	private static void comma(Capture c) {
		if (c.text.length() > 0) {
			char last = c.text.charAt(c.text.length() - 1);
			if (last != '{' && last != '[' && last != ':' && last != ',')
				c.text.append(',');
		}
	}

	public void closeArray() { close(']'); }
	public void closeObject() { close('}'); }

	private void close(char bracket) {
		if (captures.isEmpty())
			return;
		Capture c = captures.peek();
		c.text.append(bracket);
		c.depth--;
	}
}

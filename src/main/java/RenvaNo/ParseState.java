package RenvaNo;

import java.util.Stack;

// Captures JSON values (objects and arrays as JSON text) at the paths pushed while streaming tokens:
// push(path) starts one, pushValue adds a token: "{", "[", a member's name as JSON text ("\"Title\"") or the end of a value
// ("\"" after a string, "" after a number, true, false or null) with the value; closeArray/closeObject end containers;
// complete when its container is closed. A capture whose value is not a container ends at that value.
public class ParseState {
	private static class Capture {
		String path;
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

	// the path of the container around the capture: not needed for its text
	public void setArrayParent(String parent) { }
	public void setObjectParent(String parent) { }

	public void pushValue(String name, String value) {
		if (captures.isEmpty())
			return;
		Capture c = captures.peek();
		if (name.equals("{") || name.equals("[")) {
			comma(c);
			c.text.append(name);
			c.depth++;
			c.started = true;
		} else if (c.depth == 0) {
			if (name.length() < 2)
				captures.pop();
		} else {
			comma(c);
			c.text.append(name.length() > 1 ? name + ":" : value == null ? "null" : name.isEmpty() ? value : quote(value));
		}
	}

	static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + '"';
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

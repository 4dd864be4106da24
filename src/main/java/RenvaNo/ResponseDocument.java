package RenvaNo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

// A JSON or XML response read into nodes picked by path: "/json/error/.tag" (a JSON document's root is "json"),
// "/Error/Code", "name[2]" for the 2nd item of an array or the 2nd element of that name. Objects and arrays have their
// JSON text as value, XML elements their text.
public class ResponseDocument {
	protected static class Node {
		final String name;
		String value = "";
		boolean array, quoted;
		final Vector<Node> children = new Vector<>();

		Node(String name) {
			this.name = name;
		}
	}

	private String text = "";
	private int pos;
	protected Node root, current;

	public void load(String text) {
		this.text = text == null ? "" : text;
		root = current = null;
	}

	public void setInput(String text) {
		load(text);
	}

	public void parse() {
		String s = text.trim();
		try {
			if (s.startsWith("<")) {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Element doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
				root = fromXml(doc);
			} else {
				pos = 0;
				root = new Node("json");
				readValue(root);
			}
		} catch (Exception ex) {
			root = null;
			throw new CryptoException(ex, 601, "Unable to parse the response: " + CryptoException.messageOf(ex));
		}
		current = root;
	}

	private static Node fromXml(Element element) {
		Node node = new Node(element.getTagName());
		node.value = element.getTextContent();
		for (org.w3c.dom.Node c = element.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				node.children.add(fromXml((Element) c));
		return node;
	}

	private char next() {
		while (Character.isWhitespace(text.charAt(pos)))
			pos++;
		return text.charAt(pos);
	}

	private void readValue(Node node) {
		int start = pos;
		char c = next();
		if (c == '{' || c == '[') {
			char close = c == '{' ? '}' : ']', sep = close;
			node.array = c == '[';
			pos++;
			if (next() == close)
				pos++;
			else
				do {
					Node child = new Node("");
					if (c == '{') {
						next();
						child = new Node(readString());
						if (next() != ':')
							throw new IllegalArgumentException("':' expected at " + pos);
						pos++;
					}
					readValue(child);
					node.children.add(child);
					sep = next();
					pos++;
				} while (sep == ',');
			if (sep != close)
				throw new IllegalArgumentException("'" + close + "' expected at " + pos);
			node.value = text.substring(start, pos).trim();
		} else if (c == '"') {
			node.quoted = true;
			node.value = readString();
		} else {
			while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0)
				pos++;
			node.value = text.substring(start, pos).trim();
		}
	}

	private String readString() {
		StringBuilder sb = new StringBuilder();
		for (pos++; text.charAt(pos) != '"'; pos++) {
			char c = text.charAt(pos);
			if (c == '\\') {
				c = text.charAt(++pos);
				int i = "bfnrt".indexOf(c);
				if (c == 'u') {
					c = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
					pos += 4;
				} else if (i >= 0)
					c = "\b\f\n\r\t".charAt(i);
			}
			sb.append(c);
		}
		pos++;
		return sb.toString();
	}

	// selects the node at path if there is one
	public boolean has(String path) {
		Node node = null;
		for (String part : path.split("/")) {
			if (part.isEmpty())
				continue;
			int index = 0, b = part.indexOf('[');
			if (b > 0 && part.endsWith("]")) {
				index = Integer.parseInt(part.substring(b + 1, part.length() - 1));
				part = part.substring(0, b);
			}
			Node found = null;
			if (node == null)
				found = root != null && root.name.equals(part) ? root : null;
			else {
				int n = 0;
				for (Node c : node.children)
					if (c.name.equals(part) && (++n >= index || c.array)) {
						found = c;
						break;
					}
			}
			if (found != null && index > 0 && found.array)
				found = index <= found.children.size() ? found.children.get(index - 1) : null;
			if (found == null)
				return false;
			node = found;
		}
		if (node != null)
			current = node;
		return node != null;
	}

	// selects the node at path, or fails
	public void select(String path) {
		if (!has(path))
			throw new CryptoException(602, "No " + path + " in the response.");
	}

	public void setXPath(String path) {
		select(path);
	}

	public String getValue() {
		return current == null ? "" : current.value;
	}
}

package RenvaNo;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

// Base of RosettaNet header parts ("Delivery" reads <DeliveryHeader>): load parses the XML and calls parse, which
// reads values along paths from a cursor ("/A/B" from the document, "b/c" from the cursor, ".." the parent).
// Setters mark the header changed until commit.
abstract class MessageHeader {
	protected final Object context;
	protected final String name;
	private Node cursor = null;
	private boolean changed = false;

	protected MessageHeader(Object context, String name) {
		this.context = context;
		this.name = name;
	}

	protected abstract void parse() throws CryptoException;

	public void load(String xml) throws CryptoException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			cursor = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception ex) {
			throw new CryptoException(ex, 3001, "Cannot parse the " + name + " header: " + CryptoException.describe(ex));
		}
		parse();
		commit();
	}


	protected void commit() {
		changed = false;
	}

	protected boolean moveTo(String path, boolean required) throws CryptoException {
		Node n = cursor;
		if (path.startsWith("/"))
			n = n.getOwnerDocument() == null ? n : n.getOwnerDocument();
		for (String step : path.split("/")) {
			if (n == null || step.length() == 0 || step.equals("."))
				continue;
			if (step.equals("..")) {
				n = n.getParentNode();
				continue;
			}
			Node c = n.getFirstChild();
			while (c != null && !(c.getNodeType() == Node.ELEMENT_NODE && c.getNodeName().replaceFirst("^.*:", "").equals(step)))
				c = c.getNextSibling();
			n = c;
		}
		if (n == null) {
			if (required)
				throw new CryptoException(3002, "Missing " + path + " in the " + name + " header.");
			return false;
		}
		cursor = n;
		return true;
	}

	protected String currentText() {
		return cursor.getTextContent().trim();
	}

	protected void readValue(ByteBuffer value, String path, boolean required) throws CryptoException {
		if (moveTo(path, required))
			value.set(currentText());
	}

	// reads the value at path, then moves the cursor by back
	protected void readValue(ByteBuffer value, String path, String back, boolean required) throws CryptoException {
		if (moveTo(path, required)) {
			value.set(currentText());
			moveTo(back, true);
		}
	}

	protected void setValue(ByteBuffer target, String value) {
		target.set(value);
		changed = true;
	}

	// RosettaNet affirmation: Yes or No
	protected void setValue(ByteBuffer target, boolean value) {
		setValue(target, value ? "Yes" : "No");
	}
}

package RenvaNo;

// The TextBuffer under the names the SOAP list request uses.
public class XmlBuffer extends TextBuffer {

	public void appendEscaped(String value) {
		appendXmlEscaped(value);
	}

	public void appendInt(int value) {
		append(String.valueOf(value));
	}
}

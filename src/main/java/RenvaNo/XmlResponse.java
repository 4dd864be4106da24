package RenvaNo;

// An XML response read by path ("/soap:Envelope/soap:Body/..." with the document's own prefixes).
public class XmlResponse extends ResponseDocument {
	@Override
	public void load(String text) {
		super.load(text);
		parse();
	}

	public boolean hasNode(String path) {
		return has(path);
	}

	public void selectNode(String path) {
		select(path);
	}

	public String getText() {
		return getValue();
	}
}

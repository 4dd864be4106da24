package RenvaNo;

import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

// Builds an XML fragment by paths: set("/View/RowLimit", text), set("/View/RowLimit@Paged", attribute);
// "Name[i]" is the i-th (0-based) element of that name under its parent, created when missing.
public class XmlRequestBuilder {
	private Document doc;
	private boolean formatted;

	public XmlRequestBuilder() {
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void setFormatted(boolean formatted) {
		this.formatted = formatted;
	}

	public void setIndent(boolean indent) {
		formatted = indent;
	}

	public void set(String path, String value) throws ServiceException {
		String attr = null;
		int at = path.lastIndexOf('@');
		if (at >= 0) {
			attr = path.substring(at + 1);
			path = path.substring(0, at);
		}
		Element current = null;
		for (String step : path.split("/")) {
			if (step.length() == 0)
				continue;
			String name = XmlNavigator.stepName(step);
			int index = XmlNavigator.stepIndex(step);
			if (current == null) {
				if (doc.getDocumentElement() == null)
					doc.appendChild(doc.createElement(name));
				else if (!doc.getDocumentElement().getTagName().equals(name))
					throw OperationErrorFactory.error("The path {0} does not start at the root element {1}.", path, doc.getDocumentElement().getTagName());
				current = doc.getDocumentElement();
				continue;
			}
			Element found = null;
			int n = 0;
			for (Element c : XmlNavigator.childElements(current))
				if (c.getTagName().equals(name) && n++ == index) {
					found = c;
					break;
				}
			while (found == null && n <= index) {
				found = (Element) current.appendChild(doc.createElement(name));
				found = n++ == index ? found : null;
			}
			current = found;
		}
		if (current == null)
			throw OperationErrorFactory.error("Invalid path {0}.", path);
		if (attr != null)
			current.setAttribute(attr, value == null ? "" : value);
		else
			current.setTextContent(value == null ? "" : value);
	}

	@Override
	public String toString() {
		if (doc.getDocumentElement() == null)
			return "";
		String xml = XmlNavigator.outerXml(doc.getDocumentElement());
		return formatted ? xml.replace("><", ">\n<") : xml;
	}
}

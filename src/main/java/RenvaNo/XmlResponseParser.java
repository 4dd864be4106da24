package RenvaNo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

// Reads a REST Atom response (a feed of entries, or one entry): each entry's content/properties become a
// FieldDescriptor (keys/values; complex values as nested descriptors; deferred links as descriptors with
// deferredUri; type = the category term) handed to the handler (EntryHandler or FieldInfoCallback).
// An error response (error/message) is kept for buildError.
public class XmlResponseParser {
	private final Object handler;
	private final boolean singleEntry;
	private String errorCode;
	private String errorMessage;

	// singleEntry: the response is one entry (a navigation property such as a role assignment's member)
	public XmlResponseParser(Object handler, boolean singleEntry) {
		this.handler = handler;
		this.singleEntry = singleEntry;
	}

	public void setError(String code, String message) {
		errorCode = code;
		errorMessage = message;
	}

	public ServiceException buildError() {
		return errorMessage == null ? null : new ServiceException(errorCode == null ? "" : errorCode, errorMessage);
	}

	public void parse(String xml) throws ServiceException {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			setError("", "Invalid response: " + xml);
			return;
		}
		String name = XmlNavigator.localName(root);
		if (name.equals("error")) {
			Element code = XmlNavigator.findFirst(root, "code");
			Element message = XmlNavigator.findFirst(root, "message");
			setError(code == null ? "" : code.getTextContent().trim(), message == null ? root.getTextContent().trim() : message.getTextContent().trim());
			return;
		}
		if (name.equals("entry")) {
			onEntry(readEntry(root, baseOf(root)));
			return;
		}
		if (singleEntry)
			throw OperationErrorFactory.error("The response is not an entry: {0}", name);
		String base = baseOf(root);
		for (Element e : XmlNavigator.childElements(root))
			if (XmlNavigator.localName(e).equals("entry"))
				onEntry(readEntry(e, base));
	}

	private void onEntry(FieldDescriptor entry) throws ServiceException {
		if (handler instanceof EntryHandler)
			((EntryHandler) handler).onEntry(entry);
		else if (handler instanceof FieldInfoCallback)
			((FieldInfoCallback) handler).processFieldInfo(entry);
	}

	private static String baseOf(Element e) {
		String base = e.getAttributeNS("http://www.w3.org/XML/1998/namespace", "base");
		return base == null ? "" : base;
	}

	private FieldDescriptor readEntry(Element entry, String base) {
		FieldDescriptor fd = new FieldDescriptor();
		for (Element c : XmlNavigator.childElements(entry)) {
			String n = XmlNavigator.localName(c);
			if (n.equals("category"))
				fd.type = c.getAttribute("term");
			else if (n.equals("title"))
				fd.name = c.getTextContent().trim();
			else if (n.equals("id"))
				fd.description = c.getTextContent().trim();
			else if (n.equals("link") && c.getAttribute("rel").contains("/related/")) {
				FieldDescriptor link = new FieldDescriptor();
				link.name = c.getAttribute("title");
				String href = c.getAttribute("href");
				link.deferredUri = href.startsWith("http") || base.length() == 0 ? href : (base.endsWith("/") ? base : base + "/") + href;
				Element inline = XmlNavigator.findFirst(c, "inline");
				if (inline != null)
					for (Element e : XmlNavigator.findAll(inline, "properties"))
						readProperties(e, link);
				fd.keys.add(link.name);
				fd.values.add(link);
			} else if (n.equals("content"))
				for (Element p : XmlNavigator.childElements(c))
					readProperties(p, fd);
		}
		return fd;
	}

	// the children of m:properties (or of a complex value): text, or a nested descriptor
	private static void readProperties(Element props, FieldDescriptor fd) {
		for (Element p : XmlNavigator.childElements(props)) {
			List<Element> children = XmlNavigator.childElements(p);
			fd.keys.add(XmlNavigator.localName(p));
			if (children.isEmpty()) {
				fd.values.add(p.getTextContent());
			} else {
				FieldDescriptor nested = new FieldDescriptor();
				nested.type = p.getAttributeNS("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", "type");
				readProperties(p, nested);
				fd.values.add(nested);
			}
		}
	}
}

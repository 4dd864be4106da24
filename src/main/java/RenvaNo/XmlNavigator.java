package RenvaNo;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// A parsed XML document with a current element moved by paths "/Root/Child[2]/..." (prefixes ignored, '*' = any
// element, [n] 1-based among the same name); also the path helpers of the SOAP readers.
public class XmlNavigator {
	private String xml;
	private Element root;
	private Element current;

	public void setXml(String xml) {
		this.xml = xml;
	}

	public void parse() throws ServiceException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml == null ? "" : xml))).getDocumentElement();
			current = root;
		} catch (Exception e) {
			throw OperationErrorFactory.wrap(e, "Invalid XML: " + e.getMessage());
		}
	}

	public Element getRoot() {
		return root;
	}

	// the outer XML of the current element
	public String getXml() {
		return current == null ? xml : outerXml(current);
	}

	public int getChildCount() {
		return current == null ? 0 : childElements(current).size();
	}

	public boolean exists(String path) {
		return root != null && !select(root, path).isEmpty();
	}

	public void moveTo(String path) throws ServiceException {
		List<Element> found = root == null ? new ArrayList<Element>() : select(root, path);
		if (found.isEmpty())
			throw OperationErrorFactory.error("The XML element {0} does not exist.", path);
		current = found.get(0);
	}

	public String getAttributeValue(int index) {
		if (current == null || index < 0 || index >= current.getAttributes().getLength())
			return "";
		return current.getAttributes().item(index).getNodeValue();
	}

	// the text of the first element with this local name in the document
	public String findText(String localName) {
		Element e = root == null ? null : findFirst(root, localName);
		return e == null ? null : e.getTextContent().trim();
	}

	public static String localName(Node n) {
		String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
		int colon = name.indexOf(':');
		return colon >= 0 ? name.substring(colon + 1) : name;
	}

	public static List<Element> childElements(Element e) {
		List<Element> list = new ArrayList<Element>();
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
			if (c.getNodeType() == Node.ELEMENT_NODE)
				list.add((Element) c);
		return list;
	}

	// the first descendant (or e itself) with this local name
	public static Element findFirst(Element e, String localName) {
		if (localName(e).equals(localName))
			return e;
		NodeList all = e.getElementsByTagNameNS("*", localName);
		if (all.getLength() > 0)
			return (Element) all.item(0);
		all = e.getElementsByTagName(localName);
		return all.getLength() > 0 ? (Element) all.item(0) : null;
	}

	// the descendants with this local name, in document order
	public static List<Element> findAll(Element e, String localName) {
		List<Element> list = new ArrayList<Element>();
		NodeList all = e.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < all.getLength(); i++)
			list.add((Element) all.item(i));
		return list;
	}

	// a path step "Name[n]": its name, and n (0 when there is none)
	static String stepName(String step) {
		int br = step.indexOf('[');
		return br > 0 && step.endsWith("]") ? step.substring(0, br) : step;
	}

	static int stepIndex(String step) {
		int br = stepName(step).length();
		return br == step.length() ? 0 : StringUtils.toInt(step.substring(br + 1, step.length() - 1), 0);
	}

	// the elements at path, the first step naming root itself
	public static List<Element> select(Element root, String path) {
		List<Element> level = new ArrayList<Element>();
		boolean first = true;
		for (String step : path.split("/")) {
			if (step.length() == 0)
				continue;
			String name = stepName(step);
			int index = stepIndex(step);
			if (name.indexOf(':') >= 0)
				name = name.substring(name.indexOf(':') + 1);
			List<Element> candidates = new ArrayList<Element>();
			if (first)
				candidates.add(root);
			else
				for (Element e : level)
					candidates.addAll(childElements(e));
			List<Element> next = new ArrayList<Element>();
			int n = 0;
			for (Element c : candidates)
				if (name.equals("*") || localName(c).equalsIgnoreCase(name))
					if (index == 0 || ++n == index)
						next.add(c);
			level = next;
			first = false;
		}
		return level;
	}

	public static String outerXml(Element e) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(e), new StreamResult(w));
			return w.toString();
		} catch (Exception ex) {
			return e.getTextContent();
		}
	}
}

package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;

// Reads an XML response written to it into rows of the context: one row per element at the repeat path
// (or per element at a sub-repeat path inside it), values from element paths (path -> output name, "path@attr"
// for an attribute), delimited paths (all values joined by ','), and with getAll every leaf by its local name.
public class RepeatElementReader {
	protected final RequestContext context;
	private final StringBuilder text = new StringBuilder();
	private boolean enabled = true;
	private Hashtable<String, String> elementPaths = new Hashtable<String, String>();
	private Hashtable<String, String> delimitedPaths = new Hashtable<String, String>();
	private List<String> subRepeats = new ArrayList<String>();
	private String repeatPath = "/";
	private boolean getAll;
	private String contentType;

	public RepeatElementReader(RequestContext context) {
		this.context = context;
	}

	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public void setContentType(String type) { contentType = type; }

	@SuppressWarnings("unchecked")
	public void setDelimitedPaths(Hashtable paths) { delimitedPaths = paths; }

	@SuppressWarnings("unchecked")
	public void setSubRepeatElements(ArrayList paths) {
		subRepeats = new ArrayList<String>();
		for (Object p : paths)
			subRepeats.add(trim((String) p));
	}

	@SuppressWarnings("unchecked")
	public void setElementPaths(Hashtable paths, String repeatXPath, boolean getAll) {
		elementPaths = paths;
		repeatPath = StringUtils.isNullOrEmpty(repeatXPath) ? "/" : trim(repeatXPath);
		this.getAll = getAll;
	}

	public void write(char[] chars, int offset, int length) {
		if (enabled)
			text.append(chars, offset, length);
	}

	private static String trim(String path) {
		path = path.trim();
		while (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path;
	}

	// parses what was written and sends the rows
	public void flush() throws ServiceException {
		String xml = text.toString().trim();
		text.setLength(0);
		if (!enabled || xml.length() == 0)
			return;
		if (!xml.startsWith("<"))
			throw OperationErrorFactory.error("The response is not XML ({0}).", contentType == null ? "no content type" : contentType);
		XmlNavigator nav = new XmlNavigator();
		nav.setXml(xml);
		nav.parse();
		Element root = nav.getRoot();
		List<Element> repeats = repeatPath.equals("/") ? java.util.Collections.singletonList(root) : XmlNavigator.select(root, repeatPath);
		for (Element e : repeats) {
			List<Element> subs = new ArrayList<Element>();
			String subPath = null;
			for (String s : subRepeats)
				if (repeatPath.equals("/") ? s.startsWith("/") : s.toLowerCase().startsWith(repeatPath.toLowerCase() + "/")) {
					List<Element> found = repeatPath.equals("/") ? XmlNavigator.select(e, s) : XmlNavigator.select(e, XmlNavigator.localName(e) + s.substring(repeatPath.length()));
					if (!found.isEmpty()) {
						subs = found;
						subPath = s;
						break;
					}
				}
			if (subs.isEmpty())
				writeRow(e, null, null);
			else
				for (Element s : subs)
					writeRow(e, s, subPath);
		}
	}

	private void writeRow(Element e, Element sub, String subPath) throws ServiceException {
		PropertyBag out = context.getOutput();
		readRow(sub != null ? sub : e, out);
		if (getAll && XmlNavigator.childElements(e).isEmpty()) // a property alone (OData's <d:Id>5</d:Id>)
			out.set(XmlNavigator.localName(e), e.getTextContent());
		if (getAll)
			for (Element leaf : XmlNavigator.findAll(e, "*"))
				if (XmlNavigator.childElements(leaf).isEmpty() && out.get(XmlNavigator.localName(leaf)) == null)
					out.set(XmlNavigator.localName(leaf), leaf.getTextContent());
		for (Map.Entry<String, String> m : elementPaths.entrySet()) {
			List<String> values = values(e, sub, subPath, m.getKey());
			if (!values.isEmpty())
				out.set(m.getValue(), values.get(0));
		}
		for (Map.Entry<String, String> m : delimitedPaths.entrySet())
			out.set(m.getValue(), String.join(",", values(e, sub, subPath, m.getKey())));
		context.commitRow();
	}

	// more values of a row element (subclasses)
	protected void readRow(Element row, PropertyBag out) throws ServiceException {
	}

	// the values at an absolute path, read from the sub-repeat element or the repeat element it lies under
	private List<String> values(Element e, Element sub, String subPath, String path) {
		String attr = null;
		int at = path.lastIndexOf('@');
		if (at > 0) {
			attr = path.substring(at + 1);
			path = path.substring(0, at);
		}
		path = trim(path);
		Element base = e;
		String basePath = repeatPath;
		if (sub != null && path.toLowerCase().startsWith(subPath.toLowerCase())) {
			base = sub;
			basePath = subPath;
		}
		List<String> values = new ArrayList<String>();
		// a path outside the row (the result's RowCount) is read from the document for each row
		List<Element> found = !basePath.equals("/") && path.toLowerCase().startsWith(basePath.toLowerCase()) ? XmlNavigator.select(base, XmlNavigator.localName(base) + path.substring(basePath.length()))
				: XmlNavigator.select(e.getOwnerDocument().getDocumentElement(), path);
		for (Element x : found)
			values.add(attr != null ? x.getAttribute(attr) : x.getTextContent());
		return values;
	}
}

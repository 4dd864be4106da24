package RenvaNo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// Reads an aggregate input (XML: <Columns><Column ColumnName=.. ColumnType=..>.. or child elements) into one row per element.
public class ColumnReader {
	// settings: the connection's settings (unused by the XML form); root: the expected root element; row: row element name ("" = any)
	public static PropertyBag[] parse(Object settings, String text, String root, String row, boolean trim, boolean ignoreCase) throws ServiceException {
		List<PropertyBag> rows = new ArrayList<PropertyBag>();
		try {
			String xml = text.trim().startsWith("<" + root) ? text.trim() : "<" + root + ">" + text + "</" + root + ">";
			Element top = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			for (Node n = top.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element) || (!row.isEmpty() && !(ignoreCase ? n.getNodeName().equalsIgnoreCase(row) : n.getNodeName().equals(row))))
					continue;
				PropertyBag bag = new PropertyBag();
				NamedNodeMap attrs = n.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++)
					bag.set(attrs.item(i).getNodeName(), trim ? attrs.item(i).getNodeValue().trim() : attrs.item(i).getNodeValue());
				for (Node ch = n.getFirstChild(); ch != null; ch = ch.getNextSibling())
					if (ch instanceof Element)
						bag.set(ch.getNodeName(), trim ? ch.getTextContent().trim() : ch.getTextContent());
				rows.add(bag);
			}
		} catch (Exception e) {
			throw OperationErrorFactory.wrap(e, "Invalid " + root + " input: " + e.getMessage());
		}
		return rows.toArray(new PropertyBag[rows.size()]);
	}
}

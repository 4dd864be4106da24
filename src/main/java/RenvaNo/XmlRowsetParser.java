package RenvaNo;

import java.util.Hashtable;
import java.util.Map;
import org.w3c.dom.Element;

// Reads an XML rowset into rows (XmlRowsetHandler): rows at the row repeat element (input repeatpath by default,
// sub-rows at subrepeatxpath), mapped element paths, aggregate paths (values joined by ','), column name/value
// pairs (each child's columnNamePath text names its columnValuePath text) and column aliases.
public class XmlRowsetParser extends RepeatElementReader {
	private String rowRepeat;
	private String columnNamePath;
	private String columnValuePath;
	private Hashtable elementMap = new Hashtable();
	private Hashtable aliases = new Hashtable();

	public XmlRowsetParser(RequestContext context) {
		super(context);
	}

	public void setRowRepeatElement(String path) { rowRepeat = path; }
	public void setColumnNamePath(String path) { columnNamePath = path; }
	public void setColumnValuePath(String path) { columnValuePath = path; }
	public void setElementMap(Hashtable map) { elementMap = map; }
	public void setColumnAliases(Hashtable map) { aliases = map; }

	@SuppressWarnings("unchecked")
	public void prepare() throws ServiceException {
		if (StringUtils.isEmpty(rowRepeat))
			rowRepeat = context.getInput("repeatpath");
		java.util.ArrayList subs = new java.util.ArrayList();
		if (!StringUtils.isEmpty(context.getInput("subrepeatxpath")))
			subs.add(context.getInput("subrepeatxpath"));
		setSubRepeatElements(subs);
		Hashtable aggregates = new Hashtable();
		int n = Math.min(context.getInputCount("aggregate:path"), context.getInputCount("aggregate:name"));
		for (int i = 0; i < n; i++)
			aggregates.put(context.getInput("aggregate:path", i), context.getInput("aggregate:name", i));
		setDelimitedPaths(aggregates);
		boolean all = StringUtils.toBoolean(context.getInput("other:getallrepeatelementtags"), elementMap.isEmpty());
		setElementPaths(elementMap, rowRepeat, all);
	}

	public void characters(char[] chars, int start, int length) {
		write(chars, start, length);
	}

	public void finish() throws ServiceException {
		flush();
	}

	@Override
	protected void readRow(Element row, PropertyBag out) throws ServiceException {
		if (!StringUtils.isEmpty(columnNamePath) && !StringUtils.isEmpty(columnValuePath) && columnNamePath.startsWith(rowRepeat + "/")) {
			// paths from the document's root below the row (.../Rows/element/Cells/element/Key): each cell names its value
			String cell = columnNamePath.substring(rowRepeat.length() + 1, columnNamePath.lastIndexOf('/'));
			for (Element c : XmlNavigator.select(row, XmlNavigator.localName(row) + "/" + cell)) {
				java.util.List<Element> names = XmlNavigator.select(c, XmlNavigator.localName(c) + columnNamePath.substring(columnNamePath.lastIndexOf('/')));
				java.util.List<Element> values = XmlNavigator.select(c, XmlNavigator.localName(c) + columnValuePath.substring(columnValuePath.lastIndexOf('/')));
				if (!names.isEmpty())
					out.set(alias(names.get(0).getTextContent().trim()), values.isEmpty() ? "" : values.get(0).getTextContent());
			}
		} else if (!StringUtils.isEmpty(columnNamePath) && !StringUtils.isEmpty(columnValuePath))
			for (Element c : XmlNavigator.childElements(row)) {
				java.util.List<Element> names = XmlNavigator.select(c, XmlNavigator.localName(c) + "/" + columnNamePath);
				java.util.List<Element> values = XmlNavigator.select(c, XmlNavigator.localName(c) + "/" + columnValuePath);
				if (!names.isEmpty())
					out.set(alias(names.get(0).getTextContent().trim()), values.isEmpty() ? "" : values.get(0).getTextContent());
			}
		if (!aliases.isEmpty())
			for (Element c : XmlNavigator.childElements(row))
				if (XmlNavigator.childElements(c).isEmpty() && aliases.containsKey(XmlNavigator.localName(c)))
					out.set(alias(XmlNavigator.localName(c)), c.getTextContent());
	}

	private String alias(String name) {
		for (Object o : aliases.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			if (name.equalsIgnoreCase((String) e.getKey()))
				return (String) e.getValue();
		}
		return name;
	}
}

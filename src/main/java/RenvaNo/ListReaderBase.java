package RenvaNo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

// Base of the REST table read (EXECUTESEARCH): GET {table url}?$select/$filter/$orderby/$top/$expand as an Atom feed, one page a
// call (the page the input rows@next names; its link rel="next" goes out as the rows' rows@next for the pager), each entry flattened to a row (content_properties_X, link_N@title, link_N_inline_entry_content_properties_X,
// link_N_inline_feed_entry[_K]_content_properties_X) and written as the table's columns (buildColumnMap / populateRow).
public class ListReaderBase implements ResultCallback {
	protected int pageSize = 1000;
	protected boolean streaming;
	protected ClientConnection connectionContext;
	protected PropertyBag propertyBag;
	protected boolean pushFilters = true;
	protected boolean pushSorts = true;
	protected boolean pushLimits = true;
	protected boolean pushProjection = true;
	protected boolean pushLookups = true;
	protected QueryBuilderBase queryBuilder;
	// the site url, ending with /
	protected String url;
	protected boolean odataEnabled = true;
	protected String responseFormat = "ATOM";
	protected FeedRequest requestTarget;
	protected String entityUrl;
	protected String baseEntityUrl;
	protected String keyColumn;
	protected QueryCommand query;
	protected RequestContext client;
	protected String dateFormat;
	// the same connection and request options under the names the site-view readers (AllLists, view by id) use
	protected ClientConnection config;
	protected ClientConnection catalog;
	protected PropertyBag requestOptions;
	protected QueryCommand statement;
	protected boolean serverFiltering = true;
	private Hashtable<String, String> columnMap;
	private String table;
	// the next page's url, and the query's row limit when the server is given it (-1: none)
	private String pageToken;
	private int rowLimit = -1;

	public void configure(RequestContext context) throws ServiceException {
		initialize(context);
		runQuery(context);
	}

	public void execute(RequestContext context) throws ServiceException {
		open(context);
	}

	// reads the table of the query (the site-view readers override it and call fetch with their own url)
	public void open(RequestContext context) throws ServiceException {
		configure(context);
	}

	// reads getRequestUrl()
	protected void fetch(RequestContext context) throws ServiceException {
		entityUrl = getRequestUrl();
		runQuery(context);
	}

	public String getRequestUrl() throws ServiceException {
		return getTableUrl();
	}

	// the url with the query options (a subclass returns the url alone when the service takes none)
	protected String formatFrom(String from, List<ColumnDefinition> columns, boolean enclose, boolean quote) throws ServiceException {
		String options = buildOptions(columns.toArray(new ColumnDefinition[0]));
		return from + (options.isEmpty() ? "" : (from.contains("?") ? "&" : "?") + options);
	}

	// records the lookup and multi-valued columns of the table
	protected void registerColumns(ColumnDefinition[] columns, List<LookupField> lookupColumns, List<String> multiValueFields) {
		collectLookupFields(columns, lookupColumns, multiValueFields);
	}

	protected void collectLookupFields(ColumnDefinition[] columns, List<LookupField> lookupColumns, List<String> multiValueFields) {
	}

	protected void initialize(RequestContext context) throws ServiceException {
		client = context;
		propertyBag = new PropertyBag();
		propertyBag.copyFrom(context.getInput());
		connectionContext = SharePointRestBase.connectionOf(context, propertyBag);
		config = catalog = connectionContext;
		requestOptions = propertyBag;
		String site = StringUtils.defaultIfEmpty(propertyBag.get("url"), connectionContext.getUrl());
		if (StringUtils.isNullOrEmpty(site))
			throw OperationErrorFactory.error("The site URL is required.");
		url = site.endsWith("/") ? site : site + "/";
		Object q = context.getAttribute("query");
		query = q instanceof QueryCommand ? (QueryCommand) q : null;
		statement = query;
		entityUrl = null;
	}

	public void setDateFormat(String format) {
		dateFormat = format;
	}

	protected boolean isSubsiteExcludedList() {
		return false;
	}

	// the url of the table's items: the list's TableHref (relative ones are on the site)
	public String getTableUrl() throws ServiceException {
		ListInfo list = ColumnUtils.loadList(client, tableName(), true);
		String href = list.getProperty("other:TableHref");
		if (StringUtils.isNullOrEmpty(href))
			throw OperationErrorFactory.error("The table {0} has no REST url.", tableName());
		if (href.contains("{")) {
			// {placeholders} of the (';'-separated) hrefs: the query's WHERE values (the {SiteURL} views have readers of their own)
			List<FilterEntry> values = new ArrayList<FilterEntry>();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(\\w+)\\}").matcher(href);
			while (m.find())
				if (query != null && query.getTarget() != null && ColumnUtils.findFilterValue((Expression) query.getTarget().getFilter(), m.group(1)) != null)
					values.add(new FilterEntry(m.group(1), ColumnUtils.findFilterValue((Expression) query.getTarget().getFilter(), m.group(1))));
			String filled = ConnectionParser.buildPathSuffix(values, href.split(";"), false, true, true, true);
			if (filled.isEmpty())
				throw OperationErrorFactory.error("The table {0} is read with a WHERE condition (Column = value) for each of {1}.", tableName(), href);
			href = filled;
		}
		return href.startsWith("http://") || href.startsWith("https://") ? href : url + (href.startsWith("/") ? href.substring(1) : href);
	}

	private String tableName() {
		if (table == null)
			table = query != null && query.getTarget() != null ? query.getTarget().getTableName() : propertyBag.get("table");
		return table;
	}

	protected void runQuery(RequestContext context) throws ServiceException {
		ColumnDefinition[] columns = tableName() == null ? new ColumnDefinition[0] : ColumnUtils.loadColumns(context, tableName());
		if (entityUrl == null)
			entityUrl = getTableUrl();
		if (baseEntityUrl == null)
			baseEntityUrl = entityUrl;
		columnMap = buildColumnMap(columns, true, false);
		// one page: the query's url, or the page the previous one linked to (rows@next); its rows carry its next link as rows@next
		// for the pager, unless the query's row limit (pushed as $top) has been read
		String from = formatFrom(entityUrl, java.util.Arrays.asList(columns), false, false);
		requestTarget = new FeedRequest(context, StringUtils.defaultIfEmpty(propertyBag.get("rows@next"), from));
		StateStore state = (StateStore) context.getStore("statestore");
		RowCounter read = state == null ? null : (RowCounter) state.get("rowspushed");
		if (state != null && read == null)
			state.put("rowspushed", read = new RowCounterImpl());
		String page;
		for (boolean first = true; (page = requestTarget.next()) != null; first = false) {
			Document doc = parse(requestTarget.fetch(page));
			Element root = doc.getDocumentElement();
			List<Element> entries = "entry".equals(root.getLocalName()) ? List.of(root) : children(root, "entry");
			for (Element link : children(root, "link"))
				if (first && "next".equals(link.getAttribute("rel")) && !link.getAttribute("href").isEmpty())
					pageToken = link.getAttribute("href");
			for (Element entry : entries) {
				if (read != null) {
					read.advance();
					if (rowLimit >= 0 && read.count() >= rowLimit)
						pageToken = null;
				}
				processRecord(flatten(entry));
			}
		}
	}

	// the OData query options of the SELECT (what the query builder could translate and the reader may push)
	private String buildOptions(ColumnDefinition[] columns) throws ServiceException {
		StringBuilder q = new StringBuilder();
		boolean all = true;
		// a table without known columns (a built-in view whose script names none) gets no options: the engine evaluates the query
		if (queryBuilder != null && query != null && query.getTarget() != null && columns.length > 0) {
			if (queryBuilder.columns == null)
				queryBuilder.applySchema(new SchemaContext(columns));
			queryBuilder.configureQuery(query.getTarget());
			if (pushProjection)
				option(q, "$select", queryBuilder.getSelect());
			if (pushFilters && serverFiltering)
				option(q, "$filter", queryBuilder.getFilter());
			if (pushSorts)
				option(q, "$orderby", queryBuilder.getOrderBy());
			all = pushFilters && serverFiltering && pushSorts && !queryBuilder.hasClientFilters();
			if (pushLimits && all && queryBuilder.getTop() > 0)
				option(q, "$top", String.valueOf(rowLimit = queryBuilder.getTop() + Math.max(queryBuilder.getSkip(), 0)));
			option(q, "$expand", queryBuilder.getExpandNames());
		}
		if (q.indexOf("$top=") < 0 && pageSize > 0)
			option(q, "$top", String.valueOf(pageSize));
		return q.toString();
	}

	private static void option(StringBuilder q, String name, String value) {
		if (StringUtils.isNullOrEmpty(value))
			return;
		q.append(q.length() > 0 ? "&" : "").append(name).append('=')
				.append(java.net.URLEncoder.encode(value, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20"));
	}

	// a row of the feed
	public void processRecord(PropertyBag rowValues) throws ServiceException {
		populateRow(rowValues, true, columnMap, queryBuilder == null ? "" : queryBuilder.getExpandNames(), 0, false, null, null);
	}

	public void onRow(PropertyBag row) throws ServiceException {
		processRecord(row);
	}

	// flattened feed key (lower case) -> column name
	public Hashtable<String, String> buildColumnMap(ColumnDefinition[] columns, boolean addIdField, boolean selectId) throws ServiceException {
		Hashtable<String, String> map = new Hashtable<String, String>();
		for (ColumnDefinition c : columns) {
			String internal = StringUtils.defaultIfEmpty(c.getValue("other:internalcolumnname"), c.getColumnName());
			String nav = c.getValue("other:navproperty");
			if (!StringUtils.isNullOrEmpty(nav) && !StringUtils.isNullOrEmpty(c.getValue("other:lookupType")))
				map.put(nav.toLowerCase(), c.getColumnName());
			else
				map.put(("content_properties_" + internal.replace('.', '_')).toLowerCase(), c.getColumnName());
		}
		if (addIdField && !map.containsValue("id") && !map.containsValue("ID"))
			map.put("content_properties_id", "ID");
		return map;
	}

	// writes the row's values as the columns of the table
	protected void populateRow(PropertyBag rowValues, boolean addIdField, Hashtable<String, String> columnsMap, String expandNames, int linkId,
			boolean resources, Hashtable<String, String> piiColumns, List<String> dateColumns) throws ServiceException {
		for (Map.Entry<String, String> e : columnsMap.entrySet()) {
			String value = rowValues.get(e.getKey());
			if (value == null && !e.getKey().startsWith("content_properties_"))
				value = rowValues.get("content_properties_" + e.getKey());
			if (value != null)
				client.setOutput(e.getValue(), value);
		}
		// no known columns (e.g. a table without metadata): the entry's properties as they are
		for (String name : columnsMap.size() <= 1 ? rowValues.getNames() : new String[0])
			if (name.toLowerCase().startsWith("content_properties_") && rowValues.get(name) != null)
				client.setOutput(name.substring("content_properties_".length()), rowValues.get(name));
		if (pageToken != null)
			client.setOutput("rows@next", pageToken);
		client.commitRow();
	}

	private static Document parse(String xml) throws ServiceException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			f.setExpandEntityReferences(false);
			return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw OperationErrorFactory.wrap(e, "The response is not an Atom feed: " + e.getMessage());
		}
	}

	private static List<Element> children(Element parent, String localName) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				list.add((Element) n);
		return list;
	}

	// an Atom entry as one row of flattened keys
	protected PropertyBag flatten(Element entry) {
		PropertyBag row = new PropertyBag();
		flatten(entry, "", row);
		return row;
	}

	private void flatten(Element parent, String prefix, PropertyBag row) {
		int links = 0, entries = 0;
		for (Element child : children(parent, null)) {
			String name = child.getLocalName();
			String key;
			if ("link".equals(name)) {
				key = prefix + "link_" + (++links);
				row.set(key + "@title", child.getAttribute("title"));
				row.set(key + "@href", child.getAttribute("href"));
				row.set(key + "@rel", child.getAttribute("rel"));
			} else if ("entry".equals(name)) {
				key = prefix + "entry" + (entries++ == 0 ? "" : "_" + (entries - 1));
			} else {
				key = prefix + name;
			}
			List<Element> grand = children(child, null);
			if ("true".equals(child.getAttributeNS("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", "null"))) {
				continue;
			} else if (!grand.isEmpty() && allNamed(grand, "element")) {
				List<String> values = new ArrayList<String>();
				for (Element el : grand)
					values.add(el.getTextContent());
				row.set(key, DelimitedList.join(values));
			} else if (!grand.isEmpty()) {
				flatten(child, key + "_", row);
			} else if (!"link".equals(name)) {
				row.set(key, child.getTextContent());
			}
		}
	}

	private static boolean allNamed(List<Element> list, String name) {
		for (Element e : list)
			if (!name.equals(e.getLocalName()))
				return false;
		return true;
	}
}

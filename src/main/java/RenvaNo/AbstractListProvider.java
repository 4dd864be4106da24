package RenvaNo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// Base of the REST column listing (LISTCOLUMNS): reads the OData metadata ({properties url}/$metadata), and for each entity type
// addFields -> appendField -> addColumn writes one column row (TableName, ColumnName, DataTypeName, IsKey, other:internalcolumnname ...).
public class AbstractListProvider {
	protected ClientConnection settings;
	protected PropertyBag properties;
	protected String baseUrl;
	protected boolean metadataOnly;
	protected boolean keepOrder = true;
	protected boolean cacheFields = true;
	// full entity type name (SP.Data.TasksListItem) -> table name
	protected final Hashtable<String, String> fullNameMap = new Hashtable<String, String>();
	// lower-case column names written for the current table
	protected final Set<String> processedNames = new HashSet<String>();
	// extra properties of the next column written
	protected final PropertyBag client = new PropertyBag();
	protected RequestContext context;
	private String requestedTable;

	public void execute(RequestContext context) throws ServiceException {
		initialize(context);
	}

	public void initialize(RequestContext context) throws ProtocolException {
		setup(context);
		finish(context);
	}

	protected void setup(RequestContext ctx) throws ProtocolException {
		context = ctx;
		properties = new PropertyBag();
		properties.copyFrom(ctx.getInput());
		settings = SharePointRestBase.connectionOf(ctx, properties);
		String site = StringUtils.defaultIfEmpty(properties.get("url"), settings.getUrl());
		if (StringUtils.isNullOrEmpty(site))
			throw OperationErrorFactory.error("The site URL is required.");
		baseUrl = site.endsWith("/") ? site : site + "/";
		requestedTable = ctx.getParameter("TableName");
	}

	// reads the metadata and writes the columns of every entity type (of the requested table only when TableName is given)
	protected void finish(RequestContext ctx) throws ProtocolException {
		String api = StringUtils.defaultIfEmpty(properties.get("url"), baseUrl + "_api");
		Document doc = parse(new FeedRequest(ctx, api + "/$metadata").fetch(api + "/$metadata"));
		EntityContext entities = new EntityContext();
		NodeList schemas = doc.getElementsByTagNameNS("*", "Schema");
		for (int i = 0; i < schemas.getLength(); i++) {
			Element schema = (Element) schemas.item(i);
			NodeList types = schema.getElementsByTagNameNS("*", "EntityType");
			for (int j = 0; j < types.getLength(); j++) {
				Element t = (Element) types.item(j);
				EntityType type = new EntityType(schema.getAttribute("Namespace"), t.getAttribute("Name"));
				NodeList keys = t.getElementsByTagNameNS("*", "PropertyRef");
				if (keys.getLength() > 0)
					type.key = ((Element) keys.item(0)).getAttribute("Name");
				NodeList props = t.getElementsByTagNameNS("*", "Property");
				for (int k = 0; k < props.getLength(); k++) {
					Element p = (Element) props.item(k);
					type.fields.add(new ViewField(p.getAttribute("Name"), p.getAttribute("Type"), !"false".equalsIgnoreCase(p.getAttribute("Nullable"))));
				}
				entities.types.put(type.getFullName(), type);
			}
		}
		ReadOptions options = new ReadOptions(keepOrder, true);
		QueryContext queryContext = null;
		for (EntityType type : entities.types.values()) {
			String table = StringUtils.defaultIfEmpty(fullNameMap.get(type.getFullName()), type.entityName);
			if (!StringUtils.isNullOrEmpty(requestedTable) && !requestedTable.equalsIgnoreCase(table) && !requestedTable.equalsIgnoreCase(type.entityName))
				continue;
			processedNames.clear();
			addFields(queryContext, ctx, type.entityName, type, entities, options, "");
		}
	}

	private static Document parse(String xml) throws ServiceException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			f.setXIncludeAware(false);
			f.setExpandEntityReferences(false);
			return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw OperationErrorFactory.wrap(e, "The metadata document cannot be read: " + e.getMessage());
		}
	}

	// the columns of an entity type, written as the columns of tableName
	protected void addFields(QueryContext queryContext, RequestContext context, String tableName, EntityType entityType,
			EntityContext entityContext, ReadOptions readOptions, String option) throws ProtocolException {
		List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
		Hashtable<String, Boolean> seen = new Hashtable<String, Boolean>();
		for (ViewField field : entityType.fields) {
			if (field.hidden && !readOptions.includeHidden)
				continue;
			appendField(columns, queryContext, field.name, entityType, field, null, null, false, "", seen, tableName);
		}
	}

	// the columns of a list (its item entity type)
	protected void addListFields(QueryContext queryContext, String tableName, EntityType entityType, EntityContext entityContext,
			ReadOptions readOptions, String option) throws ProtocolException {
		addFields(queryContext, context, tableName, entityType, entityContext, readOptions, option);
	}

	public void appendField(List<ColumnMetadata> columns, QueryContext queryContext, String name, EntityType entityType, ViewField viewField,
			String parentName, String alias, boolean nested, String path, Hashtable<String, Boolean> seenFields, String entityName)
			throws ProtocolException {
		String key = (StringUtils.isNullOrEmpty(parentName) ? "" : parentName + ".") + name;
		if (seenFields.containsKey(key.toLowerCase()))
			return;
		seenFields.put(key.toLowerCase(), true);
		ColumnMetadata column = new ColumnMetadata();
		column.extraProps = new Hashtable<String, Object>();
		column.entityKey = entityName;
		column.listKey = entityType.entityName;
		column.parentId = parentName;
		column.fieldName = key;
		column.displayName = formatName(StringUtils.defaultIfEmpty(alias, key.replace('.', '_')));
		column.typeCode = EdmTypes.getTypeCode(viewField.typeName);
		column.typeNames.add(viewField.typeName);
		column.required = !viewField.nullable;
		column.hidden = viewField.hidden;
		column.sortable = column.orderable = column.searchable = column.filterable = column.editable = true;
		columns.add(column);
		addColumn(column);
	}

	public String describe() {
		return "";
	}

	// a column name not used yet in the table (Name, Name1, Name2 ...)
	protected String formatName(String s) {
		String name = s == null ? "" : s.replaceAll("[^\\w.]", "_");
		String unique = name;
		for (int i = 1; processedNames.contains(unique.toLowerCase()); i++)
			unique = name + i;
		processedNames.add(unique.toLowerCase());
		return unique;
	}

	// writes the column row
	protected void addColumn(ColumnMetadata column) throws ProtocolException {
		processedNames.add(column.displayName.toLowerCase());
		boolean key = StringUtils.equalsIgnoreCase(column.fieldName, "Id") && column.parentId == null;
		context.setOutput("BaseCatalogName", settings.getCatalog());
		context.setOutput("BaseSchemaName", settings.getSchema());
		context.setOutput("TableName", column.entityKey);
		context.setOutput("ColumnName", column.displayName);
		context.setOutput("DataTypeName", EdmTypes.getTypeName(column.typeCode));
		context.setOutput("DataType", String.valueOf(column.typeCode));
		context.setOutput("ColumnSize", column.typeCode == java.sql.Types.VARCHAR ? "2000" : "");
		context.setOutput("Description", StringUtils.defaultIfEmpty(column.description, ""));
		context.setOutput("IsKey", String.valueOf(key));
		context.setOutput("IsNullable", String.valueOf(!column.required && !key));
		context.setOutput("IsReadOnly", String.valueOf(!column.editable || key));
		context.setOutput("IsHidden", String.valueOf(column.hidden));
		context.setOutput("other:internalcolumnname", column.displayValue ? column.fieldName : column.fieldName.replace('.', '/'));
		context.setOutput("other:internaldatatype", column.typeNames.isEmpty() ? "Edm.String" : column.typeNames.get(0));
		context.setOutput("other:filterable", String.valueOf(column.filterable));
		context.setOutput("other:sortable", String.valueOf(column.sortable));
		if (column.displayValue && !StringUtils.isNullOrEmpty(column.target))
			context.setOutput("other:navproperty", column.target);
		if (column.extraProps != null)
			for (java.util.Map.Entry<String, Object> e : column.extraProps.entrySet())
				context.setOutput(e.getKey(), String.valueOf(e.getValue()));
		for (String name : client.getNames()) {
			context.setOutput(name, client.get(name));
			client.remove(name);
		}
		context.commitRow();
	}
}

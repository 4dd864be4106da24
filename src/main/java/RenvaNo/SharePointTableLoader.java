/*
 * Publishes SharePoint lists, and optionally their views, as table metadata rows. execute sends
 * table and standard-table queries to populateTables, which reads the settings and configures
 * authentication. It then either writes the .rsd schema-file tables first, or goes straight to the
 * REST lists feed. For the feed it maps feed XPaths to column names on the request and runs the
 * HTTP operation with this loader as receiver; addRow collects each parsed entry into rows.
 * addTables then turns the rows into tables and view tables through defineTable. usedTableNames is
 * shared by schema files, lists and views, so every emitted name stays distinct across all three.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

public class SharePointTableLoader extends SharePointRestBase implements Describable {
	/**
	 * Properties read for each list entry; used both as feed element mappings and as the $select
	 * list of the view query.
	 */
	private static final String[] SYSTEM_FIELD_NAMES = new String[] {
			"ListItemEntityTypeFullName", "EntityTypeName", "Title", "ItemCount", "BaseType", "BaseTemplate" };

	private ArrayList<PropertyBag> rows;

	private boolean useSimpleNames = false;

	/**
	 * Names already emitted in this loader; makeUnique consults it, and loadStandardTables seeds
	 * it first.
	 */
	private final HashSet<String> usedTableNames = new HashSet<>();

	/**
	 * Bit flags parsed from ExposedTableTypes, saying whether tables, views and default views only
	 * are exposed.
	 */
	private int exposedTableTypes;

	@Override
	public void execute(RequestContext context) throws ServiceException {
		// Any other query kind produces no rows.
		if (ColumnUtils.isTablesQuery(context)) {
			populateTables(context, false);
		} else if (ColumnUtils.isStandardTablesQuery(context)) {
			populateTables(context, true);
		}
	}

	/**
	 * isStandard matters only in the else branch, where it stops after the schema-file tables are
	 * written.
	 */
	private void populateTables(RequestContext context, boolean isStandard) throws ServiceException {
		super.loadInputs(context);
		SharepointAuth.configure(this.settings, context, this.request);
		String[] tableListTypes = SharepointAuth.getTableListTypes(this.settings);
		boolean useEntityTypeName = this.settings.getBoolean("UseEntityTypeName", false);
		this.useSimpleNames = this.settings.getBoolean("UseSimpleNames", false);
		this.exposedTableTypes = TableTypeFlags.parse(this.settings.get("ExposedTableTypes"));
		// When list types are configured, or tables are not exposed, schema files are skipped.
		// Otherwise they are written first, so their names are reserved before list and view names
		// are made unique.
		if ((tableListTypes != null && tableListTypes.length != 0) || !TableTypeFlags.includesTables(this.exposedTableTypes)) {
			this.rows = new ArrayList<>();
			boolean useViewQuery = TableTypeFlags.includesViews(this.exposedTableTypes);
			// buildViewQuery also registers its view mappings on the request, so it must run
			// before executor.run.
			String url = useViewQuery ? buildViewQuery()
					: new UrlBuilder(this.site).appendPath(new String[] { "_api", "lists" })
							.build(false);
			addFieldMappings();
			// Each /feed/entry/ element becomes one row passed to addRow.
			this.request.setOption("getAllRepeatElementTags", "false");
			this.request.setOption("url", url);
			this.request.setOption("repeatelementxpath", "/feed/entry/");
			executor.run(new HttpOperationHandler(), this.request, this);
			addTables(context, tableListTypes, useEntityTypeName, useViewQuery);
		} else {
			loadStandardTables(context);
			// A standard-tables query returns here, so it never contacts the lists feed.
			if (isStandard) {
				return;
			}
			this.rows = new ArrayList<>();
			boolean useViewQuery = TableTypeFlags.includesViews(this.exposedTableTypes);
			String url = useViewQuery ? buildViewQuery()
					: new UrlBuilder(this.site).appendPath(new String[] { "_api", "lists" })
							.build(false);
			addFieldMappings();
			this.request.setOption("getAllRepeatElementTags", "false");
			this.request.setOption("url", url);
			this.request.setOption("repeatelementxpath", "/feed/entry/");
			executor.run(new HttpOperationHandler(), this.request, this);
			addTables(context, tableListTypes, useEntityTypeName, useViewQuery);
		}
	}

	/**
	 * Rows whose BaseTemplate does not match tableListTypes under containsAny are skipped
	 * entirely, views included.
	 */
	private void addTables(RequestContext context, String[] tableListTypes, boolean useEntityTypeName,
			boolean useViewQuery) throws ServiceException {
		// Holds the names passed to defineTable in this call; a row whose table name is already a
		// key skips the table and goes on to its view.
		Hashtable<String, Boolean> addedTables = new Hashtable<>();
		for (PropertyBag temp : this.rows) {
			if (!SharepointAuth.containsAny(tableListTypes, temp.get("BaseTemplate")))
				continue;
			String tableName = useEntityTypeName ? temp.get("EntityTypeName") : temp.get("Title");
			String entityTypeFullName = temp.get("ListItemEntityTypeFullName");
			// Strips the namespace prefix, e.g. "SP.Data.TasksListItem" becomes "TasksListItem";
			// fullentityname still carries the unstripped value.
			if (StringUtils.startsWith(entityTypeFullName, "SP.Data.", true))
				entityTypeFullName = StringUtils.replace(entityTypeFullName, "SP.Data.", "");
			if (TableTypeFlags.includesTables(this.exposedTableTypes)
					&& !addedTables.containsKey(tableName)) {
				tableName = StringUtils.makeUnique(this.usedTableNames,
						tableName, true);
				defineTable(context, tableName, temp, entityTypeFullName, "");
				addedTables.put(tableName, true);
			}
			// View tables are emitted even when tables themselves are not exposed, and are
			// prefixed with this list's name.
			if (useViewQuery) {
				addViews(context,
						temp,
						tableName,
						entityTypeFullName);
			}
		}
	}

	/**
	 * Emits one view table for a row that carries ViewFields; rows without view fields add
	 * nothing.
	 */
	private void addViews(RequestContext context, PropertyBag temp, String tableName,
			String entityTypeFullName) throws ServiceException {
		String viewFields = temp.get("ViewFields");
		if (StringUtils.isNullOrEmpty(viewFields))
			return;
		String viewFieldsList = trimViewFields(viewFields);
		String viewTableName = temp.get("ViewTitle");
		if (StringUtils.isNullOrEmpty(viewTableName))
			viewTableName = "DefaultView";
		// E.g. list "Tasks" with no ViewTitle gives "Tasks_DefaultView", which is then normalized
		// and made unique.
		viewTableName = tableName + "_" + viewTableName;
		viewTableName = this.useSimpleNames ? StringUtils.toSimpleName(viewTableName)
				: StringUtils.toSafeName(viewTableName);
		viewTableName = StringUtils.makeUnique(this.usedTableNames, viewTableName, true);
		defineTable(context, viewTableName, temp, entityTypeFullName, viewFieldsList);
	}

	/**
	 * Maps each system field to a column of the same name on consecutive indexes starting at the
	 * next free elementname index. With start n, the six fields take n to n+5 and the entry id
	 * becomes Href at n+6. defineTable later uses Href for TableHref.
	 */
	private void addFieldMappings() throws ServiceException {
		String elementPathPrefix = "/feed/entry/content/properties/";
		int elementIndex = this.request.nextIndex("elementname");
		for (String systemFieldName : SYSTEM_FIELD_NAMES) {
			this.request.setIndexedOption("elementpath", elementPathPrefix + systemFieldName, elementIndex);
			this.request.setIndexedOption("elementname", systemFieldName, elementIndex);
			elementIndex++;
		}
		this.request.setIndexedOption("elementpath", "/feed/entry/id", elementIndex);
		this.request.setIndexedOption("elementname", "Href", elementIndex);
	}

	/**
	 * Registers DefaultView and ViewTitle columns, the ViewFields delimited column and a
	 * sub-repeat element for inline view entries. It returns a lists URL that expands
	 * Views/ViewFields.
	 */
	private String buildViewQuery() throws ServiceException {
		int elementIndex = this.request.nextIndex("elementpath");
		String prefix = "/feed/entry/content/properties/";
		this.request.setIndexedOption("elementpath", "/feed/entry/link/inline/" + prefix + "DefaultView",
				elementIndex);
		this.request.setIndexedOption("elementname", "DefaultView", elementIndex);
		elementIndex++;
		this.request.setIndexedOption("elementpath", "/feed/entry/link/inline/" + prefix + "Title", elementIndex);
		this.request.setIndexedOption("elementname", "ViewTitle", elementIndex);
		// Each option name is given its own index from nextIndex instead of continuing the
		// previous counter.
		elementIndex = this.request.nextIndex("delimitedpath");
		this.request.setIndexedOption("delimitedpath", "/feed/entry/link/inline/feed/entry/link/inline/entry/content/properties/Items/element",
				elementIndex);
		this.request.setIndexedOption("delimitedname", "ViewFields", elementIndex);
		elementIndex = this.request.nextIndex("subrepeatelement");
		this.request.setIndexedOption("subrepeatelement", "/feed/entry/link/inline/" + "feed/entry", elementIndex);
		return (new UrlBuilder(this.site))
				.appendPath(new String[] { "_api", "lists" })
				.addQuery("$expand", "Views/ViewFields")
				.addQuery("$select", StringUtils
						.join(",", SYSTEM_FIELD_NAMES) + ",Views/DefaultView,Views/Title,Views/ViewFields/Items").toString();
	}

	/**
	 * Replaces every comma-separated entry listed in RestFieldReader.titleFieldNames with "Title".
	 * E.g. if X is listed, "ID,X,Status" becomes "ID,Title,Status". A null or empty input is
	 * returned unchanged.
	 */
	public static String trimViewFields(String viewFields) {
		if (StringUtils.isNullOrEmpty(viewFields))
			return viewFields;
		String[] viewFieldsArr = StringUtils.split(viewFields, ",");
		for (int i = 0; i < viewFieldsArr.length; i++) {
			if (StringUtils.contains(
					RestFieldReader.titleFieldNames,
					viewFieldsArr[i], true))
				viewFieldsArr[i] = "Title";
		}
		return StringUtils.join(",", viewFieldsArr);
	}

	@Override
	public void addRow(PropertyBag bag) throws ServiceException {
		// With views exposed as default only, a row whose DefaultView is missing or not true is
		// dropped.
		if (TableTypeFlags.includesViews(this.exposedTableTypes) && TableTypeFlags.defaultViewOnly(this.exposedTableTypes)
				&& !StringUtils.toBoolean(bag.get("DefaultView"), false))
			return;
		// The title is normalized before storing, so addTables and addViews build names from the
		// normalized form.
		String tableName = bag.get("Title");
		tableName = this.useSimpleNames ? StringUtils.toSimpleName(tableName)
				: StringUtils.toSafeName(tableName);
		bag.set("Title", tableName);
		this.rows.add(bag);
	}

	private void defineTable(RequestContext context, String tableName, PropertyBag bag, String entityTypeFullName,
			String viewFieldsList) throws ServiceException {
		String baseType = bag.get("BaseType");
		// Only BaseType "1" makes the table non-insertable; update and delete are always reported
		// as allowed.
		boolean insertable = !StringUtils.areEqual(baseType, "1");
		context.setOutput("BaseCatalogName", this.settings.getCatalog());
		context.setOutput("BaseSchemaName", this.settings.getSchema());
		context.setOutput("TableName", tableName);
		context.setOutput("TableType", "TABLE");
		context.setOutput("other:TableRealName", tableName);
		context.setOutput("other:TableHref", bag.get("Href") + "/Items");
		context.setOutput("other:TableKind", "EntitySet");
		context.setOutput("entity", entityTypeFullName);
		context.setOutput("fullentityname", bag.get("ListItemEntityTypeFullName"));
		context.setOutput("other:entitytypename", bag.get("EntityTypeName"));
		context.setOutput("other:itemcount", bag.get("ItemCount"));
		context.setOutput("other:islist", "true");
		context.setOutput("other:baseType", baseType);
		context.setOutput("other:baseTemplate", bag.get("BaseTemplate"));
		// An empty field list is written as null, so only view tables carry other:viewFields.
		context.setOutput("other:viewFields", !StringUtils.isNullOrEmpty(viewFieldsList) ? viewFieldsList : null);
		context.setOutput("IsInsertable", StringUtils.booleanToString(insertable));
		context.setOutput("IsUpdateable", "true");
		context.setOutput("IsDeletable", "true");
		context.setOutput("IsStandardTable", "false");
		// All outputs above must be set before this call closes the row.
		context.commitRow();
	}

	private void loadStandardTables(RequestContext context) throws ServiceException {
		// Each .rsd schema file found is flagged as standard, and its normalized name is reserved
		// before the list is written out.
		ArrayList<SchemaFile> list = SchemaFileLoader.find("%.rsd", this.settings);
		for (SchemaFile rsmd : list) {
			rsmd.getProperties().put("IsStandardTable", "true");
			this.usedTableNames.add(StringUtils.normalizeName(rsmd.getName()));
		}
		SchemaFileLoader.write(list, context);
	}

	@Override
	public String getDefaultPath() {
		return "";
	}
}

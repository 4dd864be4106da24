/*
 * Reads SharePoint lists and entities such as Files, Lists, Attachments and Comments through the
 * base list reader, adjusting the request and each row. configure loads the list and its columns,
 * decides which operations to push down, and then either sends an aggregate view request and stops
 * or runs the feed query. getTableUrl picks the feed URL for the entity type. populateRow reshapes
 * each row before the base fills it, flattening multi-value and lookup fields or adding file and
 * attachment columns. entityType, the lookup lists, baseUrl and listTitle are set in configure or
 * getTableUrl and read per row, so configure must run first.
 */
package RenvaNo;

import static RenvaNo.ErrorFactory.*;
import static RenvaNo.StringUtils.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class SharepointListReader extends ListReaderBase implements Describable {

	/**
	 * Entity names for which getTableUrl builds the URL from the list's TableHref instead of the
	 * base URL, unless hasLookups is set.
	 */
	private static final String[] listTypes = { "Groups", "Roles", "Lists" };

	private String entityType;
	private String listTitle;
	private String baseUrl;

	/**
	 * Turned off in applyQueryOptions for Comments keyed by id; processRecord fetches replies only
	 * while it is true.
	 */
	private boolean repliesEnabled = true;
	/**
	 * Set from SharepointAuth.isList for the loaded list; it selects the aggregate-view path in
	 * configure and the lookup-copying path in populateRow.
	 */
	protected boolean hasLookups;

	/**
	 * Filled by collectLookupFields in configure and read by populateRow for each row.
	 */
	protected List<LookupField> lookupColumns = new ArrayList<>();
	protected List<String> multiValueFields = new ArrayList<>();

	@Override
	public void configure(RequestContext context) throws ServiceException {
		boolean setIndexParentNodes = true;
		super.initialize(context);

		setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		pageSize = 5000;
		streaming = true;

		entityType = "";
		SharepointAuth.configure(connectionContext, context, propertyBag);
		QueryCommand query = (QueryCommand)context.getArgument("query");

		// Everything list-specific is skipped when there is no query target, leaving entityType
		// empty.
		if (query != null && query.getTarget() != null) {
			entityType = query.getTarget().getTableName();
			ListInfo list = ColumnUtils.loadList(context, entityType, true);
			hasLookups = SharepointAuth.isList(list);

			ColumnDefinition[] columns = ColumnUtils.loadColumns(context, entityType);
			collectLookupFields(columns, lookupColumns, multiValueFields);

			// Disable pushdowns for large lists unless the filter limit is turned off
			if (parseIntOrDefault(list.getProperty("other:itemcount"), 0) >= 4950
					&& !parseBoolean(connectionContext.getSetting("DisableFilterLimit"), false)) {
				// For example, an item count of 5000 with DisableFilterLimit unset turns off all
				// four pushdowns; a missing count parses as 0 and keeps them.
				pushFilters = false;
				pushSorts = false;
				pushLimits = false;
				pushProjection = false;
			}

			queryBuilder = new SharePointQueryBuilder();
			((SharePointQueryBuilder)queryBuilder).setList(list);
			SchemaContext schema = new SchemaContext(columns);
			queryBuilder.applySchema(schema);

			// Default-excluded entities go through applyQueryOptions, which resets the pushdown
			// flags chosen above.
			if(SharepointAuth.Exclusions.isDefaultExcluded(entityType)) {
				applyQueryOptions(query, ((SharePointQueryBuilder)queryBuilder));
			}

			if (hasLookups) {
				// An aggregate query rewrites the list href suffix "/Items" to
				// "/RenderListDataAsStream" and returns after executing the view request. The url
				// and other properties below are then never set and runQuery never runs.
				AggregationViewBuilder viewBuilder = AggregationViewBuilder.fromQueryBlock(query.getBlock(), schema);
				if (viewBuilder.hasAggregates()) {
					String href = list.getProperty("other:TableHref");
					href = replaceSuffix(href, "/Items", "/RenderListDataAsStream");
					ViewXmlRequest request = new ViewXmlRequest(viewBuilder, href);
					context.execute(request, propertyBag);
					return;
				}
			}
			// The Lists entity maps elements to ServerRelativeUrl and turns off parent-node
			// indexing.
			if (equalsIgnoreCase(entityType, "Lists")) {
				propertyBag.setMapping("elementmap:path", "/feed/entry/link/inline/entry/content/properties/ServerRelativeUrl");
				propertyBag.setMapping("elementmap:name", "ServerRelativeUrl");
				setIndexParentNodes = false;
			}
		}

		propertyBag.put("url", url + "_api");
		propertyBag.put("maxselectlength", "-1");
		propertyBag.put("setIndexParentNodes", booleanToString(setIndexParentNodes));
		// Files requests at most 2000 items as JSON without OData. baseUrl is the site URL without
		// its trailing slash, later prefixed to each file's server-relative URL.
		if (equalsIgnoreCase(entityType, "Files")) {
			propertyBag.put("top", "2000");
			odataEnabled = false;
			responseFormat = "JSON";
			baseUrl = stripTrailingSlash(url, true);
		}

		try {
			super.runQuery(context);
		} catch(ServiceException ex) {
			// handleQueryError always throws, so a failed query never returns normally.
			handleQueryError(ex);
		}
	}

	/**
	 * Replaces two known failures with clearer errors: a site-required error for Files on a bare
	 * site URL, and a wrapped message for the lookup-column limit. Anything else is rethrown
	 * unchanged.
	 */
	private void handleQueryError(ServiceException ex) throws ServiceException {
		String message = getMessage(ex);
		// Provide friendlier message for site-required exception
		if (isSiteMissingError(message)) {
			throw siteRequired("Site must be specified in the URL connection property to return Files.");
		}
		if (isThrottledError(message)) {
			ErrorMessage errorMessage = formatMessage("The query uses more than the allowed 12 lookup columns. Reduce lookup fields or specify only the needed columns in the projection.");
			throw ExceptionConverter.wrap(ex, errorMessage.toText());
		}

		throw ex;
	}

	private boolean isSiteMissingError(String message) {
		// True only for Files when the url equals its stripped form plus one "/" and the message
		// contains "Unknown error".
		return (equalsIgnoreCase("Files", entityType) && equalsIgnoreCase(url, stripTrailingSlash(url, true) + "/") && containsIgnoreCase(message, "Unknown error", true));
	}

	private boolean isThrottledError(String message) {
		// Both substrings must appear; either alone keeps the original error.
		return (containsIgnoreCase(message, "SPQueryThrottledException", true) && containsIgnoreCase(message, "lookup column threshold", true));
	}

	private void applyQueryOptions(QueryCommand query, SharePointQueryBuilder queryBuilder) throws ServiceException {

		// All five pushdowns start off. Lookups come back on for user-excluded entities, and
		// projection, sorts and limits come back on for subsite-excluded lists without a filter.
		pushProjection = false;
		pushSorts = false;
		pushLimits = false;
		pushLookups = false;
		pushFilters = false;

		if (SharepointAuth.Exclusions.isUserExcluded(entityType)) {
			pushLookups = true;
		}

		if (isSubsiteExcludedList()) {
			if (query.getTarget().getFilter() == null) {
				// Query options are only pushed down when the query has no filter
				pushProjection = true;
				pushSorts = true;
				pushLimits = true;
			}
		}
		// entityUrl is built once here and copied to baseEntityUrl.
		entityUrl = queryBuilder.buildQuery(query.getBlock(), url);
		baseEntityUrl = entityUrl;
		keyColumn = queryBuilder.getKeyColumn();

		if (equalsIgnoreCase(entityType, "Comments") && equalsIgnoreCase(keyColumn, "id")) {
			repliesEnabled = false;
		}
	}

	@Override
	protected boolean isSubsiteExcludedList() {
		return SharepointAuth.Exclusions.isSubsiteExcluded(entityType);
	}

	@Override
	public void processRecord(PropertyBag rowValues) throws ServiceException {
		super.processRecord(rowValues);

		if (equalsIgnoreCase(entityType, "Comments") && !isNullOrEmpty(rowValues.get("content_properties_replycount"))) {
			if (parseIntOrDefault(rowValues.get("content_properties_replyCount"), 0) > 0 && repliesEnabled) {
				FeedRequest request = requestTarget;
				request.setResource(entityUrl + "('" + rowValues.get("content_properties_id") + "')/replies");
			}
		}
	}

	@Override
	public String getTableUrl() throws ServiceException {
		// For Files, the list comes from a "List" filter in the WHERE clause. Without one, the
		// Shared Documents library is looked up and used, and failing to find it raises an error.
		// A named list that fails to load is rethrown with a hint to check the Lists view.
		if (equalsIgnoreCase(entityType, "Files")) {
			listTitle = ColumnUtils.findFilterValue((Expression) query.getTarget().getFilter(), "List");
			if (isNullOrEmpty(listTitle)) {
				String url = findSharedDocumentsList();
				if (isNullOrEmpty(url)) {
					throw error("The default Shared Documents library could not be automatically resolved. This may occur if the site uses a non-English language or the library has been renamed. Please check the 'Lists' view for the available list names and specify the target list using the 'List' field in the WHERE clause.");
				}
				return url;
			}
			try {
				ListInfo listInfo = ColumnUtils.loadList(client, listTitle, false);
				return listInfo.getProperty("other:TableHref");
			} catch (ServiceException se) {
				ErrorMessage errorMessage = formatMessage(getMessage(se) + " " + "Please check the 'Lists' view for available list names.");
				throw ExceptionConverter.wrap(se, errorMessage.getText());
			}
		}
		// Lists with lookups and names outside listTypes use the base URL; Groups, Roles and Lists
		// get url plus the list's TableHref.
		if (hasLookups || !containsItem(listTypes, entityType)) {
			return super.getTableUrl();
		} else {
			ListInfo listInfo = ColumnUtils.loadList(client, entityType, true);
			return url + listInfo.getProperty("other:TableHref");
		}
	}

	@Override
	protected void populateRow(PropertyBag rowValues, boolean addIdField, Hashtable<String, String> columnsMap, String expandNames, int linkId, boolean resources, Hashtable<String, String> piiColumns, List<String> dateColumns) throws ServiceException {

		// Multi-value fields are flattened before any lookup copying or base processing sees the
		// row.
		for (String fieldName : multiValueFields) {
			serializeMultiValue(rowValues, fieldName);
		}

		if (hasLookups) {
			for (LookupField lookupField : lookupColumns) {
				int position = findLinkIndex(rowValues, lookupField.getTypeName());
				if (lookupField.isMulti()) {
					copyLinkedValues(rowValues, position, lookupField.getInternalName(), lookupField.getNavProperty());
				} else {
					copyLinkedEntry(rowValues, position, lookupField.getInternalName(), lookupField.getNavProperty());
				}
			}
		} else {
			// Section for other entity types
			if (equalsIgnoreCase(entityType, "Files")) {
				// Returning before super.populateRow means the base never processes Files rows
				// that lack a file entry.
				if (rowValues.get("file_odata.id") == null) {
					// Skip rows without a file entry
					return;
				}

				rowValues.put("URL", baseUrl + rowValues.get("file_serverrelativeurl"));
				rowValues.put("List", listTitle);
				if (addIdField) {
					HashMap<String, String> values = rowValues.asMap();
					values.put("id", values.get("file_uniqueid"));
				}
			} else if (equalsIgnoreCase(entityType, "Attachments")) {
				rowValues.put("ItemUrl", buildFileUrl(stripTrailingSlash(entityUrl, true), rowValues.get("content_properties_ServerRelativeUrl")));
				rowValues.put("FileExtension", getFileExtension(rowValues.get("content_properties_FileName")));
			}
		}

		super.populateRow(rowValues, addIdField, columnsMap, expandNames, linkId, resources, piiColumns, dateColumns);
	}

	@Override
	public Hashtable<String, String> buildColumnMap(ColumnDefinition[] columns, boolean addIdField, boolean selectId) throws ServiceException {
		Hashtable<String, String> columnMap = super.buildColumnMap(columns, addIdField, selectId);

		if (equalsIgnoreCase(entityType, "Files")) {
			for (ColumnDefinition column : columns) {
				if (isTrue(column.getValue("other:isnavigation"), false)) {
					addNavigationMapping(columnMap, column.getTypeName(), column.getValue("other:internalcolumnname"), column.getValue("other:navproperty"));
				}
			}
		}
		return columnMap;
	}

	/**
	 * Parses the stored value and joins its items with ", "; an empty value is left untouched and
	 * an empty join result stores null.
	 */
	private void serializeMultiValue(PropertyBag values, String key) throws ServiceException {
		String value = values.get(key);
		if (isNullOrEmpty(value)) {
			return;
		}
		DelimitedList list = new DelimitedList();
		list.parse(value);
		list.prepare();
		StringBuilder buffer = new StringBuilder();
		int size = list.count();
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			buffer.append(list.get(i));
		}
		values.put(key, isNullOrEmpty(buffer.toString()) ? null : buffer.toString());
	}

	/**
	 * Reads "link_{p}_inline_feed_entry_content_properties_{src}" first, then
	 * "link_{p}_inline_feed_entry_{n}_content_properties_{src}" for n = 1, 2, … until a key is
	 * missing. For position 2 and source Title, the second key is
	 * link_2_inline_feed_entry_1_content_properties_Title. Values are joined with ", ", and null
	 * is stored when none are found.
	 */
	private void copyLinkedValues(PropertyBag values, int position, String sourceKey, String targetKey) throws ServiceException {
		if (position == -1) {
			return;
		}
		String preName = "link_" + position + "_inline_feed_entry_";
		String initialKey = preName + "content_properties_" + sourceKey;
		StringBuilder buffer = new StringBuilder();
		int offset = 0;
		String value;
		while ((value = values.get(offset == 0 ? initialKey : preName + offset + "_" + "content_properties_" + sourceKey)) != null) {
			if (offset > 0) {
				buffer.append(", ");
			}
			buffer.append(value);
			offset++;
		}
		values.put(targetKey, isNullOrEmpty(buffer.toString()) ? null : buffer.toString());
	}

	/**
	 * A single lookup reads one key, "link_{p}_inline_entry_content_properties_{src}", and stores
	 * its value, null included, under the target key.
	 */
	private void copyLinkedEntry(PropertyBag values, int position, String sourceKey, String targetKey) throws ServiceException {
		if (position == -1) {
			return;
		}
		String linkName = "link_" + position + "_inline_entry_";
		values.put(targetKey, values.get(linkName + "content_properties_" + sourceKey));
	}

	/**
	 * Link indexes are 1-based and run up to the number of expand names; with three names it
	 * checks link_1@title to link_3@title. It returns -1 when there are no expand names or no
	 * title matches.
	 */
	private int findLinkIndex(PropertyBag values, String title) throws ServiceException {
		if (isNullOrEmpty(queryBuilder.getExpandNames())) {
			return -1;
		}
		int size = split(queryBuilder.getExpandNames()).length;
		for (int i = 1; i <= size; i++) {
			if (values.get("link_" + i + "@title").equals(title)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * For navProp "Author" and internal name "Title", the key is "author_title". Dots and slashes
	 * become underscores, and nothing is added when the key equals the type name ignoring case.
	 */
	private void addNavigationMapping(Hashtable<String, String> columnMap, String typeNameKey, String internalName, String navProp) {
		if (isNullOrEmpty(internalName) || isNullOrEmpty(navProp)) {
			return;
		}
		String key = (navProp + "_" + internalName).replace(".","_").replace("/", "_");
		if (!equalsIgnoreCase(key, typeNameKey)) {
			columnMap.put(key.toLowerCase(), typeNameKey.toLowerCase());
		}
	}

	/**
	 * Any column with a lookup type becomes a LookupField, multi when the type is "MULTI" in any
	 * case. A collection column whose internal data type starts with "EDM." is added to the
	 * multi-value list. One column can land in both lists.
	 */
	protected void collectLookupFields(ColumnDefinition[] columns, List<LookupField> lookupColumns, List<String> multiValueFields) {
		for (ColumnDefinition column : columns) {
			String typeName = column.getTypeName();
			String internalName = column.getValue("other:internalcolumnname");
			String navProperty = column.getValue("other:navproperty");
			String lookupType = column.getValue("other:lookupType");
			if (!isNullOrEmpty(lookupType)) {
				boolean multi = equalsIgnoreCase(lookupType,"MULTI");
				lookupColumns.add(new LookupField(typeName, internalName, navProperty, multi));
			}

			boolean collection = isTrue(column.getValue("other:iscollection"), false);
			boolean edmType = startsWithIgnoreCase(column.getValue("other:internaldatatype"), "EDM.", true);
			if (collection && edmType) {
				multiValueFields.add(internalName);
			}
		}
	}

	private String buildFileUrl(String baseUrl, String serverRelativeUrl) {
		if (isNullOrEmpty(baseUrl) || isNullOrEmpty(serverRelativeUrl)) {
			return null;
		}
		if (!baseUrl.endsWith("/")) {
			baseUrl = baseUrl + "/";
		}
		if (serverRelativeUrl.startsWith("/")) {
			serverRelativeUrl = serverRelativeUrl.substring(1);
		}

		int lastSlash = serverRelativeUrl.lastIndexOf('/');
		if (lastSlash == -1) {
			return null;
		}

		String dirPart = serverRelativeUrl.substring(0, lastSlash + 1);
		String filePart = serverRelativeUrl.substring(lastSlash + 1);
		filePart = sanitizeName(filePart);
		if (isNullOrEmpty(filePart)) {
			return null;
		}
		return (baseUrl + dirPart + filePart);
	}

	/**
	 * For "report.final.PDF" it passes "PDF" to normalizeExtension; no dot or a trailing dot gives
	 * null.
	 */
	private String getFileExtension(String filePath) {
		if (isNullOrEmpty(filePath)) {
			return null;
		}
		int lastDot = filePath.lastIndexOf('.');
		if (lastDot < 0 || lastDot >= filePath.length() - 1) {
			return null;
		}
		String extension = filePath.substring(lastDot + 1);
		return normalizeExtension(extension);
	}

	/**
	 * Scans every table for the entity type "Shared_x0020_Documents". On a match it records that
	 * list's title in listTitle and returns its TableHref. No match or any exception gives null,
	 * which getTableUrl turns into an error.
	 */
	private String findSharedDocumentsList() {
		try {
			List<ListInfo> lists;
			lists = connectionContext.listTables(null, null, null);
			for (ListInfo list : lists) {
				if (equalsIgnoreCase(list.getProperty("other:entitytypename"), "Shared_x0020_Documents")) {
					listTitle = list.getTitle();
					return list.getProperty("other:TableHref");
				}
			}
			return null;
		} catch (Exception e) {
		}
		return null;
	}
}

package RenvaNo;

import java.util.ArrayList;

/**
 * Lists sites and webs through the search REST API, one page per request, paging by document ID.
 */
public class SiteSearchProcessor extends BaseProcessor implements ResultCallback, Describable {

                    // current request context
                    private RequestContext context;

                    /*
                     * XML definition of the site data source
                     */
                    private SchemaContext sitesSource;

                    /**
                     * Paging provider
                     */
                    private PageProvider pageProvider;

                    // The current query command
                    private QueryCommand query;

                    // Expand the site properties
                    private SharePointQueryBuilder propertySelector;

                    // Maximum row limit
                    private int rowLimit;

                    // Rows seen
                    private int rowsSeen = 0;

                    // Total rows
                    private int totalRows = 0;

                    @Override
                    public String getPrefix() {
                                        // Return empty prefix
                                        return "";
                    }

                    // Execute the request
                    @Override
                    public void execute(RequestContext request) throws ServiceException {

                                        // Initialize the request
                                        initialize(request);

                                        // Initialize the sites cursor
                                        String posMark = properties.getProperty("rows@next");

                                        // Get the web address
                                        String url = StringUtils.normalizeUrl(properties.getProperty("url"), true);

                                        // Set the url with query parameters
                                        setRequestUrl(url + "/_api/search/query" + ColumnUtils.toQueryString(buildSearchParams(posMark)));

                                        // Read the result set
                                        request.process(new XmlRowsetHandler(), properties, this);
                    }

                    // Sets the request URL
                    private void setRequestUrl(String requestUrl) throws ServiceException {

                                        // Set the HTTP URL
                                        properties.setProperty("url", requestUrl);

                                        // Rows
                                        properties.setProperty("rowRepeatElement", "/query/PrimaryQueryResult/RelevantResults/Table/Rows/element");
                                        // The handler takes each cell's Key as the column name and
                                        // its Value as the column value.
                                        properties.setProperty("columnNamePath", "/query/PrimaryQueryResult/RelevantResults/Table/Rows/element/Cells/element/Key");
                                        properties.setProperty("columnValuePath", "/query/PrimaryQueryResult/RelevantResults/Table/Rows/element/Cells/element/Value");

                                        // Set the element map properties
                                        properties.setProperty("elementmap:name", "RowCount");
                                        // Exposes the result's total row count under the name
                                        // RowCount, which trackRow reads from each row.
                                        properties.setProperty("elementmap:path", "/query/PrimaryQueryResult/RelevantResults/RowCount");

                                        // Add the list of managed properties
                                        writeColumnMappings(properties);
                    }

                    // Write the column map entries
                    private void writeColumnMappings(PropertyBag properties) throws ServiceException {
                                        // Both mapping entries share the same index, so each
                                        // column's name and alias stay paired.
                                        int index = 0;
                                        for (ColumnDefinition column : sitesSource.getColumns()) {
                                                            // Add the column mapping entry
                                                            String columnName = column.getTypeName();
                                                            String internalName = column.getValue("other:internalcolumnname");
                                                            boolean emptyName = StringUtils.isEmpty(internalName);
                                                            // A column without an internal name is requested by
                                                            // its type name. For example, internal name
                                                            // SiteTitle on column Title maps SiteTitle to alias
                                                            // Title.
                                                            properties.setProperty("rowcolumnmap:name", (emptyName ? columnName : internalName), index);
                                                            properties.setProperty("rowcolumnmap:alias", columnName, index);
                                                            index++;
                                        }
                    }

                    // Finish the row
                    @Override
                    public void finishRow(PropertyBag row) throws ServiceException {

                                        // Track the row information
                                        trackRow(row);

                                        // Submit for each site as soon as the row is found
                                        String siteUrl = row.getProperty("siteurl");

                                        // Check if the data is already submitted
                                        String status = (String) ColumnUtils.getCachedValue(ColumnUtils.getCache(context), siteUrl);
                                        // Flushes once per site URL: the cache marks the URL as
                                        // pushed, so later rows for the same URL skip the flush.
                                        // The status comparison ignores case.
                                        if (!StringUtils.equalsIgnoreCase(status, "pushed")) {
                                                            // Push the link-based entries
                                                            context.flush();

                                                            // Mark the sites as submitted
                                                            ColumnUtils.putCachedValue(ColumnUtils.getCache(context), siteUrl, "pushed");
                                        }
                    }

                    // Track the first row data.
                    private void trackRow(PropertyBag row) throws ServiceException {

                                        // Calculate the rows seen
                                        rowsSeen++;

                                        // Ensure that the record count is found
                                        if (totalRows <= 0) {
                                                            // Track the record count
                                                            totalRows = StringUtils.parseInt(row.getProperty("RowCount"), 0);
                                        }

                                        // Pass the document id of the last row to the paging provider
                                        if (rowsSeen >= totalRows) {
                                                            // totalRows comes from the first row with a positive
                                                            // RowCount. When rowsSeen reaches it, that row's
                                                            // DocId goes to the page provider; with RowCount
                                                            // 500, for example, the 500th row triggers it. While
                                                            // RowCount is missing or 0, every row triggers it.
                                                            String docId = row.getProperty("DocId");
                                                            pageProvider.advance(docId);
                                        }
                    }

                    // Build the query string.
                    private ArrayList<QueryParam> buildSearchParams(String maxDocId) throws ServiceException {

                                        // Get the params
                                        ArrayList<QueryParam> params = new ArrayList<QueryParam>();

                                        // Build the query text
                                        String pageFilter = (StringUtils.isEmpty(maxDocId) ? "" : " indexdocid>" + maxDocId);
                                        // With a page marker, the query adds indexdocid>marker;
                                        // for example, marker 1200 keeps only documents with a
                                        // higher ID.
                                        String queryText = buildQueryText(pageFilter);

                                        // Build the select properties property
                                        String managedProperties = propertySelector.buildSelect(query.getFeature(), new ArrayList<String>());

                                        // Add the parameters
                                        params.add(new QueryParam("querytext", "'" + queryText + "'"));
                                        // Ascending docid order matches the indexdocid> filter, so
                                        // each page continues after the largest ID of the previous
                                        // page.
                                        params.add(new QueryParam("sortlist", "'[docid]:ascending'"));
                                        // Page size per request, set to 500 in initialize.
                                        params.add(new QueryParam("rowlimit", StringUtils.intToString(rowLimit)));
                                        params.add(new QueryParam("selectproperties", "'" + managedProperties + "'"));
                                        // Keeps results that the search service would otherwise
                                        // trim as near-duplicates.
                                        params.add(new QueryParam("trimduplicates", "false"));

                                        // Return the parameters
                                        return params;
                    }

                    // Build the query text
                    private String buildQueryText(String text) {

                                        // Match the sites and webs
                                        StringBuilder queryText = new StringBuilder();
                                        // Both content classes are listed so that sites and webs
                                        // are both matched.
                                        queryText.append("contentclass:STS_Site");
                                        queryText.append(" ").append("contentclass:STS_Web");

                                        // Add the extra filter
                                        if (!StringUtils.isEmpty(text)) {
                                                            queryText.append(" ").append(text);
                                        }

                                        // Return the terms
                                        return queryText.toString();
                    }

                    // Initializes the processor
                    private void initialize(RequestContext request) throws ServiceException {

                                        // Bind to request
                                        super.bindRequest(request);

                                        // Save the current request context
                                        context = request;

                                        // Set the property information
                                        SharepointAuth.configure(connection, request, properties);

                                        // Get the query
                                        query = (QueryCommand) request.getObject("query");

                                        // Get the expand properties
                                        sitesSource = ColumnUtils.createSchema(request, connection.getUrl(), resolveSiteScope(connection, properties, query.getFeature().getPrincipal()), "Sites");

                                        // Initialize the expand
                                        propertySelector = new SharePointQueryBuilder();
                                        propertySelector.setList(ColumnUtils.createSiteList(connection, null, null, "Sites", true, false));
                                        propertySelector.setList(sitesSource);
                                        propertySelector.setExpand("ExpandAll");

                                        // Get the paging provider
                                        pageProvider = (PageProvider) request.getObject("pageprovider");

                                        // Set the row limit
                                        rowLimit = 500;
                    }
}

package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

// The physical connection behind a JDBC connection: its connection properties (lower-case names, defaults merged),
// the driver attributes, custom functions and schema; ConnectionManager creates it and may pool it.
public class ClientConnection implements SharePointContext, ServerContext {
    private final String product;
    private final Hashtable<String, String> properties;
    private final AttributeMap attributes;
    private final Vector<CompiledExpression> expressions = new Vector<CompiledExpression>();
    private SchemaDefinition schemaDefinition;
    private ConnectionState state = ConnectionState.OPEN;
    private java.util.concurrent.Semaphore apiCallLimiter;
    private LastResult lastResult = new LastResult(new ArrayList<ColumnInfo>(), null, null);
    private SharePointDataProvider provider;
    private ListInfo[] lists; // the site's lists and views, read once (resetSchema reads them again)
    private final Hashtable<String, ColumnDefinition[]> columns = new Hashtable<String, ColumnDefinition[]>();
    private Class<?> planner; // the class of the schema's query planner (partOf)
    final Hashtable<String, String> formsCookies = new Hashtable<String, String>(); // FORMS: "expiry cookie" by "site user" (SharePointSoapClient), not among the properties operations get
    Object pool; // the ConnectionManager pool it belongs to, if any
    long idleSince;
    private String poolKey; // its pool's key, as it was asked for (before its layers set OAuthAccessToken...)

    public ClientConnection(String product, Hashtable<String, String> properties, AttributeMap attributes) {
        this.product = product;
        this.properties = properties;
        this.attributes = attributes;
    }

    public String getProperty(String name) {
        return properties.get(name.toLowerCase());
    }

    public String get(String name) {
        return getProperty(name);
    }

    public String getValue(String name) {
        return getProperty(name);
    }

    // records the last operation of a kind (diskio...) as a property, as AddThumbnailOperation does with setProperty
    public void logOperation(String kind, String operation) {
        setProperty(kind, operation);
    }

    // a procedure added or dropped a list or column: the lists and columns are read again
    public synchronized void resetSchema() {
        lists = null;
        columns.clear();
        metadata = null; // the stack's WrappingConnection caches them too
        provider = null;
        planner = null; // the schema's (Schema may have changed)
        logger = null; // made again with the Logfile, Verbosity... it then has
    }

    public String getString(String name) {
        return getProperty(name);
    }

    public String getSetting(String name) {
        return getProperty(name);
    }

    // the lists of the site (all when name is null)
    public java.util.List<ListInfo> listTables(String site, String web, String name) throws Exception {
        ListInfo[] lists = getLists(site, web, name);
        return lists == null ? new ArrayList<ListInfo>() : java.util.Arrays.asList(lists);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return StringUtils.toBoolean(getProperty(name), defaultValue);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        return getBoolean(name, defaultValue);
    }

    // driver attributes (SharePointDriverConfig): a flag with a default, a flag, a list, any value
    public boolean getBoolean(AttributeKey key, boolean defaultValue) {
        return attributes.getBoolean(key, defaultValue);
    }

    public boolean isEnabled(AttributeKey key) {
        return attributes.getBoolean(key, false);
    }

    public String[] getStringArray(AttributeKey key) {
        return attributes.getStringArray(key, null);
    }

    public Object getOption(AttributeKey key) {
        return attributes.getObject(key);
    }

    // the Schema property as set (REST or SOAP), null when unset
    public String getSchemaName() {
        return getProperty("schema");
    }

    // Location: the folder of the connection's schema scripts (.rsd/.rsb), null when unset
    public String getLocation() {
        return getProperty("location");
    }

    // the folder the driver is loaded from (its jar's folder, or its classes folder)
    public String getHomeDirectory() {
        try {
            java.io.File f = new java.io.File(ClientConnection.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return f.isFile() ? f.getParent() : f.getPath();
        } catch (Exception e) {
            return System.getProperty("user.dir");
        }
    }

    // without a Location, the scripts built into the driver: the classpath folder schema/REST or schema/SOAP, if present
    public ResourceFinder getResourceFinder() {
        String folder = "schema/" + getSchema();
        if (!StringUtils.isNullOrEmpty(getLocation()) || ClientConnection.class.getClassLoader().getResource(folder) == null)
            return null;
        return new ResourceFinder(folder);
    }

    // bounds the SharePoint calls run at once on this connection (MaxThreads, 5 by default)
    public synchronized java.util.concurrent.Semaphore getApiCallLimiter() {
        if (apiCallLimiter == null)
            apiCallLimiter = new java.util.concurrent.Semaphore(Math.max(1, getInt("maxthreads", 5)), true);
        return apiCallLimiter;
    }

    // the catalog and schema the connection's tables are reported under (Schema is REST or SOAP)
    public String getCatalog() {
        return StringUtils.defaultIfEmpty(getProperty("catalog"), "CData");
    }

    public String getSchema() {
        return StringUtils.defaultIfEmpty(getProperty("schema"), "REST");
    }

    public void setProperty(String name, Object value) {
        if (value == null)
            properties.remove(name.toLowerCase());
        else
            properties.put(name.toLowerCase(), value.toString());
    }

    public String getUrl() {
        return getProperty("url");
    }

    // Location, %APPDATA% expanded (the folder CreateSchema writes to, made when missing)
    public String getPath() {
        return StringUtils.isNullOrEmpty(getProperty("location")) ? null : folder(getProperty("location")).getPath();
    }

    // a folder property (Location, CacheLocation) with %APPDATA% expanded (APPDATA, else the user's home), made when missing
    private static java.io.File folder(String path) {
        String home = StringUtils.defaultIfEmpty(System.getenv("APPDATA"), System.getProperty("user.home"));
        java.io.File folder = new java.io.File(path.replace("%APPDATA%", home).replace('\\', java.io.File.separatorChar));
        folder.mkdirs();
        return folder;
    }

    public List<String> getNames() {
        return new ArrayList<String>(properties.keySet());
    }

    public String getCachedValue(String key) {
        return getProperty(key);
    }

    public void putCachedValue(String key, String value) {
        setProperty(key, value);
    }

    // an integer setting (see ProviderSetting); the default when unset or not a number
    public int getInt(String name, int defaultValue) {
        try {
            return Integer.parseInt(getProperty(name).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    // product and the values of the driver's KeyProperties (URL, User, SharePointEdition), then the other properties the connection was
    // asked with (Password, Schema...): connections with the same key share a pool
    public String getPoolKey() {
        if (poolKey != null)
            return poolKey;
        StringBuilder key = new StringBuilder(String.valueOf(product));
        for (String name : attributes.getStringArray(AttributeKey.KeyProperties))
            key.append(';').append(name).append('=').append(getProperty(name));
        return poolKey = key.append(';').append(new java.util.TreeMap<String, String>(properties)).toString();
    }

    public Object getAttribute(AttributeKey key) {
        return attributes.getObject(key);
    }

    public void addExpression(CompiledExpression expr) {
        expressions.add(expr);
    }

    public SchemaDefinition getSchemaDefinition() {
        return schemaDefinition;
    }

    public void setSchemaDefinition(SchemaDefinition schemaDefinition) {
        this.schemaDefinition = schemaDefinition;
    }

    private OAuthSettings oauthSettings;
    private final HttpHeaders headers = new HttpHeaders();

    // headers kept for the connection's later requests (the X-Request-Digest of SharePointFileUpload)
    public HttpHeaders getHeaders() {
        return headers;
    }

    // the connection's OAuth settings over its properties: ResetOAuth clears OAuthAccessToken/OAuthRefreshToken through them
    public OAuthSettings getOAuthSettings() {
        if (oauthSettings == null) {
            String token = getProperty("OAuthAccessToken");
            oauthSettings = StringUtils.isEmpty(getProperty("OAuthClientId")) && !StringUtils.isEmpty(token)
                    ? new OAuthTokenSettings(token) : new OAuthSettings();
            oauthSettings.connectionProperties = new PropertyStore() {
                public String getValue(String name) { return getProperty(name); }
                public void setValue(String name, String value) { properties.put(name.toLowerCase(), value == null ? "" : value); }
                public SharePointContext getContext() { return ClientConnection.this; }
            };
        }
        return oauthSettings;
    }

    private FileLogger logger;

    // the log file of Logfile (null when unset: callers log only when there is one)
    public synchronized DiagnosticLogger getLogger() {
        String file = getProperty("logfile");
        if (StringUtils.isNullOrEmpty(file))
            return null;
        if (logger == null || !file.equals(logger.getFile()))
            logger = new FileLogger(this);
        return logger;
    }

    // what the last statement returned (sys_lastresultinfo); statements record it with setLastResult
    public LastResult getLastResult() {
        return lastResult;
    }

    public void setLastResult(LastResult lastResult) {
        this.lastResult = lastResult;
    }

    // the columns of the last result
    public LastResult getResultMetadata() {
        return lastResult;
    }

    public ConnectionState getState() {
        return state;
    }

    public void close() {
        state = ConnectionState.CLOSED;
        try {
            if (cache != null)
                cache.close();
        } catch (Exception e) {
            // the cache database is gone already
        }
    }

    public void testConnection() throws Exception {
        if (isRest())
            runOperation("RSSBUS.SHAREPOINTRESTADOOPS.TESTCONNECTION", new Hashtable(), null);
        else
        {
            lists = null; // the lists read again (getLists keeps them): isValid reaches the site
            getLists(null, null, null);
        }
    }

    // the lists and views of the site (LISTTABLES for REST, SYSTABLES for SOAP); only the one named when list is given
    public ListInfo[] getLists(String site, String web, String list) throws Exception {
        ListInfo[] all;
        synchronized (this) {
            all = lists;
        }
        if (all == null) {
            List<PropertyBag> rows = runOperation(isRest() ? "RSSBUS.SHAREPOINTRESTADOOPS.LISTTABLES" : "RSSBUS.SHAREPOINTADOOPS.SYSTABLES", new Hashtable(), null);
            all = new ListInfo[rows.size()];
            for (int i = 0; i < all.length; i++) {
                PropertyBag row = rows.get(i);
                all[i] = new ListInfo(row.get("TableName"), StringUtils.defaultIfEmpty(row.get("other:internalTableName"), row.get("TableName")), row.get("TableType"));
                for (String name : row.getNames())
                    if (row.get(name) != null)
                        all[i].setProperty(name, row.get(name));
            }
            synchronized (this) {
                lists = all;
            }
        }
        if (list == null)
            return all;
        List<ListInfo> found = new ArrayList<ListInfo>();
        for (ListInfo l : all)
            if (list.equalsIgnoreCase(l.getName()))
                found.add(l);
        return found.toArray(new ListInfo[found.size()]);
    }

    public ListInfo[] getFolders(String site, String web, String list) throws Exception {
        throw ErrorFactory.create("Listing the folders of {0} is not supported.", list);
    }

    // the columns of a list (LISTCOLUMNS for REST, SYSCOLUMNS for SOAP), read once per list
    public ColumnDefinition[] getColumns(String site, String web, String table) throws Exception {
        ColumnDefinition[] found = columns.get(table.toLowerCase());
        if (found != null)
            return found;
        Hashtable inputs = new Hashtable();
        inputs.put(isRest() ? "TableName" : "List", table);
        List<PropertyBag> rows = runOperation(isRest() ? "RSSBUS.SHAREPOINTRESTADOOPS.LISTCOLUMNS" : "RSSBUS.SHAREPOINTADOOPS.SYSCOLUMNS", inputs, null);
        List<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
        for (PropertyBag row : rows) {
            if (row.get("ColumnName") == null || (row.get("TableName") != null && !table.equalsIgnoreCase(row.get("TableName"))))
                continue;
            Hashtable<String, String> attributes = new Hashtable<String, String>();
            for (String name : row.getNames())
                if (row.get(name) != null)
                    attributes.put(name, row.get(name));
            attributes.put("BaseTableName", table);
            int type = TypeCodes.toTypeCode(StringUtils.defaultIfEmpty(row.get("DataTypeName"), "string"));
            list.add(new ColumnDefinition(-1, row.get("ColumnName"), "", "", "", row.get("ColumnName"), null, type,
                    StringUtils.parseIntOrDefault(row.get("ColumnSize"), type == java.sql.Types.VARCHAR ? 2000 : DatabaseMetaDataBase.precisionOf(type)), 0, 0, StringUtils.toBoolean(row.get("IsReadOnly"), false), StringUtils.toBoolean(row.get("IsKey"), false), false,
                    !StringUtils.toBoolean(row.get("IsNullable"), true), StringUtils.toBoolean(row.get("IsKey"), false), StringUtils.toBoolean(row.get("IsKey"), false), false, null, null, attributes)); // flags: required, indexed and auto-increment (the item id)
        }
        found = list.toArray(new ColumnDefinition[list.size()]);
        columns.put(table.toLowerCase(), found);
        return found;
    }

    // the lists of getLists as table records (ConnectionInfo reads them by lower-case name)
    public TableMetadata[] getTables(String site, String web, String table) throws Exception {
        ListInfo[] lists = getLists(site, web, table);
        TableMetadata[] tables = new TableMetadata[lists == null ? 0 : lists.length];
        for (int i = 0; i < tables.length; i++) {
            tables[i] = new TableMetadata(null, null, lists[i].getName(), lists[i].getType());
            for (java.util.Map.Entry<String, String> e : lists[i].getProperties().entrySet())
                tables[i].setProperty(e.getKey(), e.getValue());
        }
        return tables;
    }

    // RemoteFileInput's name for getTables
    public TableMetadata[] open(String site, String web, String table) throws Exception {
        return getTables(site, web, table);
    }

    // the connection's lists (the one named, when table is given) by lower-case name
    public ConnectionInfo getListInfo(String site, String web, String table) throws ServiceException {
        return getTableInfo(site, web, table, true);
    }

    // as getListInfo; includeViews false leaves out the version views (Table_Versions, other:isVersionView)
    public ConnectionInfo getTableInfo(String site, String web, String table, boolean includeViews) throws ServiceException {
        TableMetadata[] tables;
        try {
            tables = getTables(site, web, table);
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
        java.util.List<TableMetadata> kept = new ArrayList<TableMetadata>();
        for (TableMetadata t : tables)
            if (includeViews || !StringUtils.toBoolean(t.get("other:isVersionView"), false))
                kept.add(t);
        return new ConnectionInfo(kept.toArray(new TableMetadata[0]));
    }

    // a procedure added a list: the table metadata is read again
    public void refreshMetadata() {
        resetSchema();
    }

    // the driver settings (attributes) of the connection
    public AttributeMap getSettings() {
        return attributes;
    }

    // a local file is read or written for the operation: recorded as logOperation does
    public void checkAccess(String kind, String operation) {
        logOperation(kind, operation);
    }

    // the page providers' names for the property and attribute flags and an integer attribute
    public boolean getBooleanOption(String name, boolean defaultValue) {
        return getBoolean(name, defaultValue);
    }

    public boolean getBooleanAttribute(AttributeKey key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public int getInt(AttributeKey key, int defaultValue) {
        return attributes.getInt(key, defaultValue);
    }

    private final StatementManager statementManager = new StatementManager();
    private volatile long queryDeadline; // when the running statement's QueryTimeout ends (0: none)

    // a statement with a QueryTimeout starts (seconds above 0) or ends (0): the operations it runs stop at its end
    public void setQueryTimeout(int seconds) {
        queryDeadline = seconds > 0 ? System.currentTimeMillis() + 1000L * seconds : 0;
    }
    private SchemaConnection metadata;

    // the statements open on the connection
    public StatementManager getStatementManager() {
        return statementManager;
    }

    // the metadata source of the connection (the stack of SharePointDriverConfig.createExecutor), made when first needed
    public synchronized SchemaConnection getMetadata() throws ServiceException {
        if (metadata == null)
            metadata = SharePointDriverConfig.createExecutor(this, AccessMode.WRAPPED);
        return metadata;
    }

    // the parameters and result columns of a procedure
    public CallableDescriptor getProcedureColumnDescriptor(String catalog, String schema, String name) throws Exception {
        ProcedureColumnInfo[] columns = getMetadata().getProcedureColumns(catalog, schema, name);
        return new CallableDescriptor(columns == null ? new ProcedureColumnInfo[0] : columns);
    }

    // the procedures matching the name with their attributes (WildcardOutput...)
    public LocalizedStringSet[] getProcedureAttributes(String catalog, String schema, String name) throws Exception {
        LocalizedStringSet[] procedures = getMetadata().getProcedures(catalog, schema, name);
        return procedures == null ? new LocalizedStringSet[0] : procedures;
    }

    // CollapseRepeatedValues: a value repeated in a row (name#1, name#2...) is one column of a procedure's output
    public boolean collapsesRepeatedValues() {
        return getBoolean("CollapseRepeatedValues", false);
    }

    // a PageSize of 0 or less reads every result in one request: no pages
    public boolean isPagingDisabled() {
        return getInt("pagesize", 1) <= 0;
    }

    // the columns of each table the query reads, by table name (the key columns tell rows apart across pages)
    public Hashtable<String, SchemaContext> getLookupValues(Node root) throws ServiceException {
        Hashtable<String, SchemaContext> tables = new Hashtable<String, SchemaContext>();
        if (root instanceof FromTable)
            for (Principal table : ((FromTable) root).getTables())
                if (table.getName() != null)
                    tables.put(table.getName(), new SchemaContext(ColumnUtils.getColumns(this, table.getCatalog(), table.getSchema(), table.getName())));
        return tables;
    }

    // the script provider of the connection: its engine runs the operations of SharePointDriverConfig.operationClasses
    public synchronized SharePointDataProvider getProvider() throws ServiceException {
        if (provider == null)
            provider = new SharePointDataProvider(this, getMetadata());
        return provider;
    }

    // runs the operation named op of the schema with the connection's properties and the given values as inputs and the query
    // (a statement of one table) as the request's query; the rows it outputs. A table script (TABLE.rsd in Location or the
    // connection's schema), or for EXEC the procedure's script (NAME.rsb), runs instead when there is one.
    public List<PropertyBag> runOperation(String op, Hashtable inputs, Node query) throws ServiceException {
        Hashtable options = options(inputs);
        SharePointDataProvider p = getProvider();
        ResultCollector result = new ResultCollector();
        QueryCommand command = query == null ? null : new QueryCommand(query);
        int type = query instanceof InsertIntoStatement ? 1 : query instanceof UpdateStatement ? 2 : query instanceof DeleteStatement && !(query instanceof InsertStatement) ? 3
                : query instanceof MergeStatement ? (op.endsWith("DELETE") ? 3 : 2) : 0; // a batch (MERGE ... USING TABLE#TEMP) is the change it makes
        String name = command == null ? null : query instanceof ExecuteStatement ? command.getProcedure().getName() + ".rsb"
                : command.getTableName() == null ? null : command.getTableName() + ".rsd";
        RequestContext context = p.executeRequest(new CommandStatement(query == null ? null : query.toString(), command == null ? null : new ResultHolder(command, 0),
                null, 0, name, query == null ? -1 : type, OperationKind.CALL_OPERATION, options), result);
        ObjectLocation script = findScript(name);
        for (Object input : inputs.keySet()) // a procedure's Content (base64) is the stream the operations read (UploadDocument, AddAttachment)
            if (query instanceof ExecuteStatement && "content".equalsIgnoreCase(String.valueOf(input)))
                context.setAttribute("stream:content", new java.io.ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(String.valueOf(inputs.get(input)))));
        if (script != null)
            p.loadObject(context, script);
        else {
            Describable operation = DefaultOperations.create().create(op);
            if (operation == null)
                throw ErrorFactory.create("Unknown operation '{0}'.", op);
            p.executeProcedure(context, operation);
        }
        return result.getResults();
    }

    // the inputs of an operation: the connection's properties, and the given values (an input overrides the connection property
    // of its name, such as Scope); the connection stack's layers act before the first call (OnlineAuthConnection gets a token)
    private Hashtable options(Hashtable inputs) throws ServiceException {
        long left = queryDeadline == 0 ? Long.MAX_VALUE : queryDeadline - System.currentTimeMillis();
        if (left <= 0)
            throw ErrorFactory.create(Messages.format("The query timed out. Please specify a larger value for QueryTimeout and try again."));
        try {
            getMetadata().isConnected();
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
        Hashtable options = new Hashtable();
        for (String name : getNames())
            options.put(name, getProperty(name));
        options.keySet().removeIf(name -> inputs.keySet().stream().anyMatch(input -> String.valueOf(input).equalsIgnoreCase(String.valueOf(name))));
        options.putAll(inputs);
        if (queryDeadline != 0 && (left < 1000L * getInt("timeout", 60) || getInt("timeout", 60) <= 0))
            options.put("timeout", String.valueOf(Math.max(1, (left + 999) / 1000))); // a request waits no longer than the statement's QueryTimeout allows
        return options;
    }

    // the script of a table (NAME.rsd) or procedure (NAME.rsb): the setSchemaDefinition's or Location's, else the one built into the driver; null if none
    ObjectLocation findScript(String name) throws ServiceException {
        ObjectLocation script = name == null ? null : getProvider().resolveObjectName(name, 5);
        String text = script != null || StringUtils.isNullOrEmpty(getLocation()) ? null : new ResourceFinder("schema/" + getSchema()).getResource(name, false);
        if (text != null) {
            script = new ObjectLocation();
            script.fileName = name;
            script.content = text;
        }
        return script;
    }

    // the names of the scripts (NAME.rsd, NAME.rsb) of the schema definition, Location (or the built-in ones) and SchemaCatalog, and with
    // a Location the built-in ones after them (findScript's order)
    public List<String> getScriptNames() throws Exception {
        List<String> files = new ArrayList<String>();
        for (PropertyBag object : getProvider().listObjects(7))
            files.add(object.get("rsb:filename"));
        if (!StringUtils.isNullOrEmpty(getLocation()))
            files.addAll(java.util.Arrays.asList(new ResourceFinder("schema/" + getSchema()).getResourceNames()));
        return files;
    }

    // the procedure scripts (NAME.rsb) whose name matches the pattern, in findScript's order, by name: the rows of each one's api:info
    // (the info element, then its inputs and outputs)
    public java.util.Map<String, List<PropertyBag>> getProcedureScripts(String pattern) throws Exception {
        java.util.Map<String, List<PropertyBag>> found = new java.util.TreeMap<String, List<PropertyBag>>(String.CASE_INSENSITIVE_ORDER);
        for (String file : getScriptNames()) {
            String name = file.substring(0, file.length() - 4);
            if (file.toLowerCase().endsWith(".rsb") && ServerConnection.matches(pattern, name) && !found.containsKey(name))
                found.put(name, getProvider().getObjectInfo(findScript(file)));
        }
        return found;
    }

    // the functions of the connection's queries: DATABASE names its catalogs
    private final FunctionLibrary functions = new FunctionLibrary(() -> getMetadata().getCatalogs());

    // runs a query with the SQL engine (ExecutionPlan; its rows are a MemoryTable) over the lists it reads (EXECUTESEARCH for
    // REST, EXECUTESELECT for SOAP): what the server does not evaluate, the engine does
    public QueryResult execute(Node node) {
        final java.util.Map<Principal, List<PropertyBag>> read = new java.util.IdentityHashMap<Principal, List<PropertyBag>>(); // a subquery's list is read once
        DataConnection sharePoint = new DataConnection(null) {
            public FunctionLibrary getFunctions() {
                return functions;
            }

            public RowReader read(Principal table, ExecutionPlan plan) throws Exception {
                if (localViews.containsKey(table.getName().toLowerCase()))
                    return (RowReader) ClientConnection.this.execute(QueryCommand.parse(localViews.get(table.getName().toLowerCase())).getStatement());
                if ("sys_lastresultinfo".equalsIgnoreCase(table.getName()))
                    return toTable(null, new ArrayList<PropertyBag>(new LastResultInfoTable().getRows(getMetadata(), null, null)));
                if (batchRows.containsKey(table.getName().toLowerCase())) { // the rows of a batch INSERT, through the batch cursor
                    MemoryTable rows = batchRows.get(table.getName().toLowerCase());
                    return new BatchOperation(ClientConnection.this, new MemoryTable(rows.getColumns(), rows.getRows()), (ResultColumn[]) rows.getColumns());
                }
                // the part of the statement the server is given (with the pseudo columns the planner passes: CAMLQuery = '...',
                // ViewId = '...'), and a view's inputs its url names ({List}), which go with it when the statement gives them
                FromTable statement = plan.getSelect();
                Node query = partOf(statement, table);
                Expression given = statement == null || statement.getTables().size() != 1 ? null : statement.getWhere();
                String[] pseudo = SharePointDriverConfig.defaults.getStringArray(ConnectionOption.PseudoColumns, new String[0]);
                PropertyBag info = ColumnUtils.findTable(ClientConnection.this, table.getName(), false);
                List<String> inputs = new ArrayList<String>();
                for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(\\w+)\\}").matcher(String.valueOf(info == null ? "" : info.getProperty("other:TableHref"))); m.find(); )
                    inputs.add(m.group(1));
                // the REST reads take no SOAP GetListItems inputs (CAMLQuery, QueryOptions, ViewId, Subfolder...)
                for (String name : isRest() ? pseudo : new String[0])
                    if (ColumnUtils.findFilterValue(given, name) != null && inputs.stream().noneMatch(name::equalsIgnoreCase)
                            && java.util.Arrays.stream(getColumns(null, null, table.getName())).noneMatch(c -> name.equalsIgnoreCase(c.getColumnName())))
                        throw ErrorFactory.create("The pseudo column {0} is an input of GetListItems in the SOAP schema: it is not supported with Schema=REST.", name);
                for (String name : query != statement && query instanceof FromTable ? inputs : new ArrayList<String>()) {
                    FromTable sent = (FromTable) query;
                    if (ColumnUtils.findFilterValue(given, name) != null && ColumnUtils.findFilterValue(sent.getWhere(), name) == null) {
                        Predicate input = new ComparisonPredicate(new ColumnReference(name), FilterOperator.EQUAL, new LiteralExpression(DataType.STRING, ColumnUtils.findFilterValue(given, name)));
                        sent.setWhere(sent.getWhere() == null ? input : new BetweenExpression(sent.getWhere(), LogicalOperator.And, input));
                    }
                }
                if (!read.containsKey(table)) {
                    // the REST view Sites is read from search (SiteSearchProcessor)
                    List<PropertyBag> rows = readPages(!isRest() ? "RSSBUS.SHAREPOINTADOOPS.EXECUTESELECT" : "Sites".equalsIgnoreCase(table.getName())
                            ? "RSSBUS.SHAREPOINTRESTADOOPS.SEARCHSITES" : "RSSBUS.SHAREPOINTRESTADOOPS.EXECUTESEARCH", query);
                    // the rows carry the values of the inputs the server selected them by (the pseudo columns, a view's url inputs, a
                    // built-in table's columns its operation reads, such as Groups' UserLoginName), so the engine's WHERE keeps them
                    for (ColumnDefinition column : getColumns(null, null, table.getName()))
                        inputs.add(column.getColumnName());
                    inputs.addAll(java.util.Arrays.asList(pseudo));
                    for (String name : query instanceof FromTable ? inputs : new ArrayList<String>()) {
                        String value = ColumnUtils.findFilterValue(((FromTable) query).getWhere(), name);
                        for (PropertyBag row : value == null || rows.stream().anyMatch(row -> row.get(name) != null) ? new ArrayList<PropertyBag>() : rows)
                            row.set(name, value);
                    }
                    read.put(table, rows);
                }
                return toTable(table.getName(), read.get(table));
            }
        };
        try {
            if (node instanceof ExecuteStatement)
                return executeProcedure(nameValues((ExecuteStatement) node));
            if (!(node instanceof InsertStatement))
                return executeStatement(node);
            return runTask(node, sharePoint);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
    }

    // the part of the statement a list is read with, as the schema's query planner (ConnectionOption.QueryEvaluation: SOAP
    // SharePointQueryFilter; REST SharePointQueryHandler, which RestConnectionSetup registers) decides for the SELECT (of the statement,
    // a subquery or a derived table) whose FROM names it: that SELECT when the server evaluates all of it and its rows are not grouped;
    // else the list's items that pass the conditions of its WHERE the server evaluates
    private Node partOf(FromTable select, Principal table) throws Exception {
        FromTable all = (FromTable) QueryCommand.parse("SELECT * FROM [" + table.getName() + "]" + (table.getAlias() == null ? "" : " AS [" + table.getAlias() + "]")).getStatement();
        if (select == null || select.getTables().size() != 1 || getColumns(null, null, table.getName()) == null) // an unknown table: an error here
            return all;
        if (planner == null) {
            AbstractConnectionSetup setup = (AbstractConnectionSetup) ((Class<?>) attributes.getObject(ConnectionOption.ProviderOptionsExtensionClass)).getDeclaredConstructor().newInstance();
            setup.configure(properties, properties);
            setup.setup();
            planner = (Class<?>) (setup.getAttributes() != null ? setup.getAttributes() : attributes).getObject(ConnectionOption.QueryEvaluation);
        }
        QueryPlan plan = ((BaseQueryFilter) planner.getDeclaredConstructor().newInstance()).plan(new PushDownContext(new QueryCommand(select), null, this));
        boolean grouped = select.isDistinct() || select.getGroupBy() != null && !select.getGroupBy().isEmpty() || select.getHaving() != null
                || select.getColumns() != null && AggregateQueryChecks.containsAggregate(select.getColumns()) || select.getWindow() != null; // numbered over all rows
        if (plan.getStatus() == CompletionStatus.Complete && !grouped)
            return select;
        List<Object> pushed = plan.getClauses().getOrDefault(QueryClause.Where, new ArrayList<Object>());
        for (Expression part : BaseQueryFilter.conjuncts(select.getWhere()))
            if (pushed.stream().anyMatch(p -> p == part))
                all.setWhere(all.getWhere() == null ? (Predicate) part : new BetweenExpression(all.getWhere(), LogicalOperator.And, (Predicate) part));
        return all;
    }

    // a table's rows page by page through PagingDataProvider over the page providers (PagedListQuery): a page's
    // last row carries the next page's token (rows@next), with which the operation (or the table's script) runs again while
    // there is one; the pages share the query's statestore, where the operations count the rows read against the query's limit
    private List<PropertyBag> readPages(String op, Node query) throws Exception {
        SharePointDataProvider p = getProvider();
        // the REST site views: AllLists (SharePointListSource) and a list's items by its id (SharePointListQuery: {SiteURL}/...guid{Id});
        // their site is the connection's unless WHERE gives SiteURL
        String view = new QueryCommand(query).getTableName();
        PropertyBag info = view == null || !isRest() ? null : ColumnUtils.findTable(this, view, false);
        boolean allLists = info != null && "AllLists".equalsIgnoreCase(view), byId = info != null && String.valueOf(info.getProperty("other:TableHref")).contains("guid{");
        if ((allLists || byId) && query instanceof FromTable && ColumnUtils.findFilterValue(((FromTable) query).getWhere(), "SiteURL") == null) {
            FromTable sent = (FromTable) (query = (Node) query.clone());
            Predicate site = new ComparisonPredicate(new ColumnReference("SiteURL"), FilterOperator.EQUAL, new LiteralExpression(DataType.STRING, getUrl()));
            sent.setWhere(sent.getWhere() == null ? site : new BetweenExpression(sent.getWhere(), LogicalOperator.And, site));
        }
        ResultHolder holder = new ResultHolder(new QueryCommand(query), 0);
        QueryContext context = new QueryContext(this, holder);
        context.setProvider(p);
        Hashtable options = options(new Hashtable());
        String name = holder.getCommand().getTableName() == null ? null : holder.getCommand().getTableName() + ".rsd";
        ObjectLocation script = findScript(name);
        Describable target = page -> {
            if (script != null)
                p.loadObject(page, script);
            else
                (allLists ? new SharePointListSource() : byId ? new SharePointListQuery() : DefaultOperations.create().create(op)).execute(page);
        };
        RequestContext registry = p.executeRequest(new CommandStatement(query.toString(), holder, null, 0, name, 0, OperationKind.CALL_OPERATION, options), new ResultCollector());
        PagingDataProvider pages = new PagingDataProvider(this, new PagedListQuery(context, this, registry, options, context, holder, target, 0),
                new PagedListQuery(context, this, registry, options, context, holder, target, 0));
        pages.setLegacyMode(true); // the pages follow the operations' tokens (rows@next, or one an operation gives the page provider)
        List<PropertyBag> rows = new ArrayList<PropertyBag>();
        try {
            do
                rows.addAll(pages.getRows());
            while (pages.hasMore());
        } finally {
            pages.close();
        }
        return rows;
    }

    // runs EXEC NAME @param = value, ...: the procedure's script (NAME.rsb, see findScript; none: an error before any request), with the
    // parameters as inputs; its api:info checks the required ones and its api:call runs the operation (REST NAME, SOAP spsNAME); the rows it outputs
    public MemoryTable executeProcedure(ExecuteStatement exec) throws Exception {
        String name = new QueryCommand(exec).getProcedure().getName();
        if (!name.matches("(?i)(sps)?(Get|List|Download|Search|Read|CheckPermissions).*"))
            checkWritable("EXEC " + name); // a procedure that reads (GetCurrentUser, ListViews, DownloadDocument...) runs when ReadOnly
        if (findScript(name + ".rsb") == null)
            throw ErrorFactory.create("The stored procedure '{0}' does not exist.", name);
        Hashtable inputs = new Hashtable();
        inputs.put("operationName", isRest() || StringUtils.startsWith(name, "sps", true) ? name : "sps" + name); // the dispatchers' name, unless the script sets it
        for (NamedSchemaElement parameter : exec.getElements()) {
            Object value = new ExecutionPlan(ExpressionCompiler.BUILT_IN, null).evaluate(parameter.getBaseType()).getValue();
            if (parameter.getName() != null && value != null)
                inputs.put(parameter.getName(), value instanceof byte[] ? java.util.Base64.getEncoder().encodeToString((byte[]) value) : value.toString()); // bytes as base64 (Content)
        }
        List<ColumnDefinition> outputs = new ArrayList<ColumnDefinition>(); // the outputs the script declares are the result's columns (null when unset)
        for (PropertyBag p : getProcedureScripts(name).getOrDefault(name, new ArrayList<PropertyBag>())) {
            if ("output".equals(p.get("rsb:element")))
                outputs.add(new ColumnDefinition(p.get("name"), StringUtils.parseTypeCode(p.get("type"), java.sql.Types.VARCHAR), 2000));
            else if (StringUtils.toBoolean(p.get("required"), false) && p.get("default") == null && inputs.keySet().stream().noneMatch(input -> p.get("name").equalsIgnoreCase(String.valueOf(input).replaceFirst("#\\d*$", ""))))
                throw ErrorFactory.create("The input '{0}' is required.", p.get("name")); // not one of the connection's properties of its name (URL)
        }
        List<PropertyBag> rows = runOperation(null, inputs, exec);
        resetSchema(); // the procedure may have added or dropped lists or columns (AddListColumn, DeleteListColumn...)
        return asTable(null, outputs.toArray(new ColumnDefinition[0]), rows); // none declared: the columns of the rows (a list's items)
    }

    // CALL NAME('a', 'b'): the values without a name are those of the procedure's input parameters (getProcedureColumns) in order
    private ExecuteStatement nameValues(ExecuteStatement exec) throws Exception {
        ExecuteStatement named = (ExecuteStatement) exec.clone();
        named.getElements().clear();
        CallableDescriptor procedure = null;
        int position = 0;
        for (NamedSchemaElement parameter : exec.getElements()) {
            String input = parameter.getName();
            if (input == null) {
                if (procedure == null)
                    procedure = getProcedureColumnDescriptor(null, null, new QueryCommand(exec).getProcedure().getName());
                while (position < procedure.getColumnCount() && procedure.getColumnKind(position) != java.sql.DatabaseMetaData.procedureColumnIn
                        && procedure.getColumnKind(position) != java.sql.DatabaseMetaData.procedureColumnInOut)
                    position++;
                input = position < procedure.getColumnCount() ? procedure.getColumnName(position++) : null;
            }
            named.addParameter(input, parameter.getBaseType());
        }
        return named;
    }

    // AutoCache: the cache database the rows read are written to (SQLite at CacheLocation, or CacheConnection), and the query tasks of
    // the queries run, by text and parameter values
    private SharePointDatabase cache;
    private final Hashtable<String, DataQueryTask> tasks = new Hashtable<String, DataQueryTask>();
    private QueryCommand statement; // the user's query being run (executeQuery)
    private Node caching; // the query that reads a list whole for the cache

    // a user's query (StatementBase): with AutoCache, when it is repeated its task keeps its result and the rows come from the cache
    public QueryResult executeQuery(QueryCommand command) {
        statement = command;
        try {
            return execute(command.getStatement());
        } finally {
            statement = null;
        }
    }

    // runs a query through its DataQueryTask over the tables of source; with AutoCache (the task's cache enabled) the rows read are
    // written to the cache database, and a repeated user query keeps its task, whose result stays, and is read from the cache (CacheQueryTask)
    private QueryResult runTask(Node node, DataConnection source) throws Exception {
        boolean cached = getBoolean("autocache", false) && node != caching;
        QueryCommand command = statement != null && statement.getStatement() == node ? statement : new QueryCommand(node);
        StringBuilder key = new StringBuilder(String.valueOf(command.getText()));
        for (Expression parameter : command.getParameters())
            key.append('\u0000').append(parameter.getValue() == null ? null : parameter.getValue().getValue());
        DataQueryTask task = cached && command == statement ? tasks.get(key.toString()) : null;
        boolean repeated = task != null;
        if (task == null) {
            final SchemaCache metadata = new SchemaCache(this);
            task = new DataQueryTask();
            task.setContext(new BaseQueryTask.TaskContext() {
                public boolean getBoolean(AttributeKey name, boolean defaultValue) { return attributes.getBoolean(name, defaultValue); }
                public MetadataProvider getMetadata() { return metadata; }
                public BaseQueryTask.ResultListener getResultHandler() { return (table, query, result) -> { }; }
            });
            task.setDataConnection(new DriverConnection(task.getContext(), cached ? cacheWriter(source) : source));
            task.setCommand(command);
            task.options.setCacheEnabled(cached);
            task.resolveMetadata();
            task.optimize();
            if (cached && command == statement && readsListsOnly(node))
                tasks.put(key.toString(), task);
        }
        QueryResult kept = task.getResult();
        task.run();
        if (!repeated || task.getResult() != kept)
            return task.getResult();
        CacheQueryTask fromCache = new CacheQueryTask();
        fromCache.setConnectionProvider(getCache());
        fromCache.setCommand(command);
        fromCache.initialize();
        return (QueryResult) fromCache.execute();
    }

    // whether a query reads lists and nothing else (local views, sys_lastresultinfo): the cache has its tables
    private boolean readsListsOnly(Node node) throws Exception {
        CloneableList tables = QueryUtils.getTables(node);
        boolean lists = tables != null && !tables.isEmpty();
        for (int i = 0; lists && i < tables.size(); i++)
            lists = getLists(null, null, ((Principal) tables.get(i)).getName()).length > 0;
        return lists;
    }

    // the cache database: CacheConnection, else SQLite in CacheLocation (SharePoint.db)
    private synchronized SharePointDatabase getCache() throws Exception {
        if (cache == null) {
            if (StringUtils.isNullOrEmpty(getProperty("cacheconnection"))) {
                java.io.File folder = folder(getProperty("cachelocation"));
                setProperty("cacheconnection", "jdbc:sqlite:" + new java.io.File(folder, "SharePoint.db").getPath());
            }
            cache = new SharePointDatabase(this);
        }
        return cache;
    }

    // a link before source that reads each list whole (SELECT *, the query runs on its rows) and writes its rows to the cache table of
    // the list, merged by the key (ID) columns
    private DataConnection cacheWriter(DataConnection source) {
        return new DataConnection(source) {
            public RowReader read(Principal table, ExecutionPlan plan) throws Exception {
                if (getLists(null, null, table.getName()).length == 0)
                    return super.read(table, plan);
                Node all = QueryCommand.parse("SELECT * FROM [" + table.getName() + "]").getStatement();
                caching = all;
                MemoryTable rows = SchemaConnection.read((RowReader) ClientConnection.this.execute(all), 0);
                SharePointDatabase db = getCache();
                Principal real = Principal.named(table.getName()).build();
                if (db.getColumns(null, null, table.getName(), null).length == 0)
                    TableMerger.createTable(db, real, rows.getColumns(), null, null, null);
                else
                    for (ColumnDefinition c : rows.getColumns()) // the columns the table lacks (read over the other schema)
                        db.alterColumnType(c, real, new ColumnTypeOptions(1, 0));
                Principal temp = db.createTempTable(real, Principal.named(table.getName() + "(new)").build(), true, null);
                StringBuilder names = new StringBuilder(), marks = new StringBuilder();
                for (ColumnDefinition c : rows.getColumns()) {
                    names.append(names.length() > 0 ? ", " : "").append(db.getDialect().quoteIdentifier(c.getColumnName(), null, null));
                    marks.append(marks.length() > 0 ? ", ?" : "?");
                }
                try (java.sql.PreparedStatement insert = db.getConnection().prepareStatement("INSERT INTO " + db.quoteTableName(temp) + " (" + names + ") VALUES (" + marks + ")")) {
                    for (Object[] row : rows.getRows()) {
                        for (int i = 0; i < row.length; i++)
                            insert.setObject(i + 1, row[i]);
                        insert.executeUpdate();
                    }
                }
                db.mergeTempTable(temp, real, new ColumnTypeOptions(1, ColumnTypeOptions.ALTER_TYPES));
                return new MemoryTable(rows.getColumns(), rows.getRows());
            }
        };
    }

    // a statement that is neither a query nor a write: COMMIT, BEGIN, ROLLBACK... (TransactionKeywordStatement) and USE do nothing,
    // as their nodes do: no result (null); ALTER TABLE (run by AlterTableStatement) adds or drops the list's columns (AddListColumn,
    // DeleteListColumn).
    private QueryResult executeStatement(Node node) throws Exception {
        if (node instanceof TableAlteration) {
            AlterTableAction action = ((TableAlteration) node).getDefinition();
            boolean add = action instanceof AddColumnsAction;
            if (!add && !(action instanceof DropColumnsAction))
                return unsupported(node);
            for (Object column : action.getColumns()) {
                ExecuteStatement exec = new ExecuteStatement(null);
                exec.setTarget(Principal.named(add ? "AddListColumn" : "DeleteListColumn").build());
                exec.addParameter(isRest() ? "ListName" : "List", new LiteralExpression(DataType.STRING, node.getTableName()));
                exec.addParameter("ColumnName", new LiteralExpression(DataType.STRING, ((SqlTypeDefinition) column).name));
                if (add)
                    exec.addParameter("ColumnType", new LiteralExpression(DataType.STRING, ((SqlTypeDefinition) column).sqlType));
                executeProcedure(exec);
            }
            return new MemoryTable(new ColumnDefinition[0], new ArrayList<Object[]>()); // AlterTableStatement reads it (SchemaConnection.alter)
        }
        if (node instanceof CommitStatement || node instanceof TransactionKeywordStatement || node instanceof UseStatement)
            return null;
        return unsupported(node);
    }

    // a statement the driver does not run: UnsupportedStatementBuilder's error names it
    private QueryResult unsupported(Node node) throws Exception {
        QueryTask task = new MemoryQueryTask();
        task.setCommand(new QueryCommand(node));
        new UnsupportedStatementBuilder().build(task);
        return null;
    }

    // LOADFOLDER INTO t WITH (Folder = 'DIR', OnModified = 'APPEND'|'UPSERT', Projection = 'attr AS column, ...'): an item of t for
    // each file of DIR, its columns the file's Name, Path, Size and Content as Projection maps them (else Name as Title); UPSERT
    // changes the item whose first column has the value instead, when there is one. The number of items added or changed.
    public int loadFolder(LoadFolderStatement statement) throws Exception {
        Hashtable<String, String> options = new Hashtable<String, String>();
        for (StatementOption option : statement.getProjections())
            options.put(option.getName().toLowerCase(), String.valueOf(option.getValue().evaluate().getValue()));
        String[] projection = StringUtils.defaultIfEmpty(options.get("projection"), "Name AS Title").split("\\s*,\\s*");
        java.io.File[] files = new java.io.File(StringUtils.defaultIfEmpty(options.get("folder"), ".")).listFiles(java.io.File::isFile);
        if (files == null)
            throw ErrorFactory.create("The folder {0} was not found.", options.get("folder"));
        java.util.Arrays.sort(files);
        int count = 0;
        for (java.io.File file : files) {
            Hashtable<String, String> attributes = new Hashtable<String, String>();
            attributes.put("name", file.getName());
            attributes.put("path", file.getPath());
            attributes.put("size", String.valueOf(file.length()));
            attributes.put("content", new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8));
            CloneableList<ColumnNode> columns = new CloneableList<ColumnNode>();
            ExpressionList<Expression> values = new ExpressionList<Expression>();
            for (String item : projection) {
                String[] pair = item.trim().split("(?i)\\s+AS\\s+");
                String value = attributes.get(pair[0].replaceAll("[\\[\\]]", "").toLowerCase());
                columns.add(new ColumnNode(null, pair[pair.length - 1].replaceAll("[\\[\\]]", ""), null, new LiteralExpression(DataType.STRING, value), false));
                values.add(new LiteralExpression(DataType.STRING, value));
            }
            int changed = 0;
            if ("UPSERT".equals(options.get("onmodified"))) {
                UpdateStatement update = new UpdateStatement(null);
                update.setTarget(statement.getTable());
                update.setElements(columns);
                update.setWhere(new ComparisonPredicate(new ColumnReference(columns.get(0).getName()), FilterOperator.EQUAL, values.get(0)));
                changed = executeUpdate(update);
            }
            if (changed == 0) {
                InsertIntoStatement insert = new InsertIntoStatement(null);
                insert.setTarget(statement.getTable());
                insert.setElements(columns);
                insert.addRow(values);
                changed = executeUpdate(insert);
            }
            count += changed;
        }
        return count;
    }

    // UPSERT INTO t (columns) VALUES ...: BulkUpsertStatement runs it; each row changes the item its ID names when that item
    // exists, else it is a new item. The number of items added or changed.
    public int executeUpsert(QueryCommand command) throws Exception {
        BulkUpsertStatement statement = new BulkUpsertStatement();
        statement.setContext(new BaseStatement.StatementContext() {
            public boolean isSkipped() { return false; }
            public BaseQueryTask.Passthrough getSettings() { return new BaseQueryTask.Passthrough(); }
            public String getOption(AttributeKey key) { return attributes.getObject(key) == null ? null : String.valueOf(attributes.getObject(key)); }
            public String getTableOptions(String table) { return null; }
            public MetadataProvider getMetadata() { return null; }
            public int executeUpdate(String sql, ExpressionList<Expression> arguments, int batchMode) throws Exception {
                QueryCommand upsert = QueryCommand.parse(sql);
                for (int i = 0; i < upsert.getParameters().size(); i++)
                    ((WildcardExpression) upsert.getParameters().get(i)).setValue(((WildcardExpression) arguments.get(i)).getValue());
                return upsertRows(upsert.getUpsert());
            }
        });
        statement.setStatement(command);
        statement.execute();
        int count = statement.executor.run();
        statement.finishStatement();
        return count;
    }

    private int upsertRows(UpsertQuery upsert) throws Exception {
        int key = -1, count = 0;
        for (int i = 0; i < upsert.getElements().size(); i++)
            if ("ID".equalsIgnoreCase(upsert.getElements().get(i).getName()))
                key = i;
        if (upsert.getSourceQuery() != null) // UPSERT ... SELECT: a row of values each selected row
            for (Object[] selected : ((MemoryTable) execute(upsert.getSourceQuery())).getRows()) {
                ExpressionList<Expression> values = new ExpressionList<Expression>();
                for (Object value : selected)
                    values.add(new LiteralExpression(ExpressionCompiler.typed(value)));
                upsert.addRow(values);
            }
        for (ExpressionList<Expression> row : upsert.getRows()) {
            Object id = key < 0 ? null : new ExecutionPlan(ExpressionCompiler.BUILT_IN, null).evaluate(row.get(key)).getValue();
            ComparisonPredicate item = new ComparisonPredicate(new ColumnReference("ID"), FilterOperator.EQUAL, new LiteralExpression(DataType.NUMBER, id == null ? "0" : String.valueOf(id)));
            FromTable select = (FromTable) QueryCommand.parse("SELECT ID FROM [" + upsert.getTarget().getName() + "]").getStatement();
            select.setWhere(item);
            boolean exists = id != null && !SchemaConnection.read((RowReader) execute(select), 0).getRows().isEmpty();
            CloneableList<ColumnNode> columns = new CloneableList<ColumnNode>();
            ExpressionList<Expression> values = new ExpressionList<Expression>();
            for (int i = 0; i < row.size(); i++)
                if (i != key) {
                    columns.add(new ColumnNode(null, upsert.getElements().get(i).getName(), null, row.get(i), false));
                    values.add(row.get(i));
                }
            Node one;
            if (exists) {
                UpdateStatement update = new UpdateStatement(null);
                update.setElements(columns);
                update.setWhere(item);
                one = update;
            } else {
                InsertIntoStatement insert = new InsertIntoStatement(null);
                insert.setElements(columns);
                insert.addRow(values);
                one = insert;
            }
            one.setTarget(upsert.getTarget());
            count += executeUpdate(one);
        }
        return count;
    }

    // the connection's local views by lower-case name: the query each runs when a statement reads it
    private final Hashtable<String, String> localViews = new Hashtable<String, String>();

    // CREATE or ALTER LOCAL VIEW name AS query keeps the query (holder's "query") under the name, DROP LOCAL VIEW name drops it
    public MemoryTable defineLocalView(SqlCommand.Parsed statement, ResultHolder holder) throws Exception {
        String name = String.valueOf(holder.getProperties().get("name")).replaceAll("^[\\[\"`]|[\\]\"`]$", "").toLowerCase();
        if (statement.getDrop() != null) {
            if (localViews.remove(name) == null)
                throw ErrorFactory.create("The local view {0} was not found.", holder.getProperties().get("name"));
        } else {
            String query = (String) holder.getProperties().get("query");
            if (!(QueryCommand.parse(query).getStatement() instanceof Feature))
                throw ErrorFactory.create("A local view is a query: {0}", query);
            localViews.put(name, query);
        }
        return new MemoryTable(new ColumnDefinition[0], new ArrayList<Object[]>());
    }

    // runs an INSERT, UPDATE or DELETE by the schema's operation (EXECUTEINSERT, EXECUTEUPDATE, EXECUTEDELETE; an UPDATE or DELETE
    // once per item its condition selects, unless it names the item by WHERE ID = n): the number of items it changed (the AffectedRows or @affectedrows it outputs, else one per output row)
    public int executeUpdate(Node node) throws Exception {
        checkWritable(node instanceof InsertIntoStatement ? "INSERT" : node instanceof UpdateStatement ? "UPDATE" : "DELETE");
        checkColumns(node);
        List<PropertyBag> rows = new ArrayList<PropertyBag>();
        int count = update(node, rows);
        // the rows are what sys_lastresultinfo shows (the new item's ID after an INSERT...)
        rows.removeIf(row -> row.get("@affectedrows") != null); // the count a SOAP write outputs for executeUpdate, apart from the item's row
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>(java.util.Arrays.asList(toTable(null, rows).getColumns()));
        List<Request> results = new ArrayList<Request>();
        for (PropertyBag row : rows)
            results.add(new Request(row.store));
        setLastResult(new LastResult(columns, results, null));
        return count;
    }

    private int update(Node node, List<PropertyBag> out) throws Exception {
        if (node instanceof InsertIntoStatement && (((InsertIntoStatement) node).getSourceQuery() != null && !ColumnUtils.isBatchable(node) || ((InsertIntoStatement) node).getRows().size() > 1
                || ((InsertIntoStatement) node).getRows().size() == 1 && ((InsertIntoStatement) node).getRows().get(0).stream().anyMatch(v -> v != null && !v.isEvaluable()))) // values the engine computes (CAST, {ts})
            return insertRows((InsertIntoStatement) node, out);
        String key = node instanceof DeleteStatement ? keyOf(node) : null;
        Integer deleted = node.getClass() == DeleteStatement.class && !isRest() && !isItemCondition(((DeleteStatement) node).getWhere(), key) ? deleteItems((DeleteStatement) node, out) : null;
        if (deleted != null)
            return deleted;
        if (node instanceof DeleteStatement && (!isItemCondition(((DeleteStatement) node).getWhere(), key) || !isEvaluable(((DeleteStatement) node).getElements()))) {
            // UPDATE (and a REST DELETE, or one of a table without keys) of the items a condition selects: the engine finds their IDs and
            // the values the SET list computes for each (SET Priority = Priority + 1), then each is changed by its ID with its values
            DeleteStatement statement = (DeleteStatement) node;
            FromTable select = (FromTable) QueryCommand.parse("SELECT [" + key + "] FROM [" + new QueryCommand(node).getTableName() + "]").getStatement();
            select.setWhere(statement.getWhere());
            CloneableList<NamedSchemaElement> set = isEvaluable(statement.getElements()) ? new CloneableList<NamedSchemaElement>() : statement.getElements();
            for (int i = 0; i < set.size(); i++)
                select.getColumns().add(QueryElement.of("value" + i, set.get(i).getBaseType(), true));
            int count = 0;
            for (Object[] row : ((MemoryTable) execute(select)).getRows()) {
                DeleteStatement one = (DeleteStatement) statement.clone();
                one.setWhere(new ComparisonPredicate(new ColumnReference(key), FilterOperator.EQUAL, new LiteralExpression(ExpressionCompiler.typed(row[0]))));
                CloneableList<NamedSchemaElement> values = new CloneableList<NamedSchemaElement>();
                for (int i = 0; i < set.size(); i++)
                    values.add(new ColumnNode(null, set.get(i).getName(), set.get(i).getName(), new LiteralExpression(ExpressionCompiler.typed(row[i + 1])), false));
                if (!set.isEmpty())
                    one.setElements(values);
                count += update(one, out);
            }
            return count;
        }
        return update(node, node, out);
    }

    // runs the operation of the change (EXECUTEINSERT, EXECUTEUPDATE, EXECUTEDELETE) with the statement node: the number of items changed
    private int update(Node change, Node node, List<PropertyBag> out) throws Exception {
        String kind = change instanceof InsertIntoStatement ? "EXECUTEINSERT" : change instanceof UpdateStatement ? "EXECUTEUPDATE" : "EXECUTEDELETE";
        List<PropertyBag> rows = runOperation((isRest() ? "RSSBUS.SHAREPOINTRESTADOOPS." : "RSSBUS.SHAREPOINTADOOPS.") + kind, new Hashtable(), node);
        out.addAll(rows);
        int count = 0;
        boolean counted = false;
        for (PropertyBag row : rows)
            for (String name : new String[] { "AffectedRows", "@affectedrows" })
                if (row.get(name) != null) {
                    count += StringUtils.parseIntOrDefault(row.get(name), 0);
                    counted = true;
                }
        if (!counted)
            for (PropertyBag row : rows)
                if (!"false".equalsIgnoreCase(row.get("Success"))) // a batch's item that failed (ContinueOnError) is not counted
                    count++;
        return count;
    }

    // ReadOnly=true: the connection refuses what writes
    private void checkWritable(String what) throws ServiceException {
        if (getBoolean("readonly", false))
            throw ErrorFactory.create("The connection is read-only (ReadOnly=true): {0} is not allowed.", what);
    }

    // the columns an INSERT or UPDATE writes, by the checks of ValidateInsertColumns / ValidateUpdateColumns (SharePointDriverConfig):
    // NotExists refuses a column the list lacks, ReadOnly one the list computes (ID, Created...); a Choice column's values are checked
    // by AllowedValuesValidator. All before any request.
    private void checkColumns(Node node) throws Exception {
        String[] checks = getStringArray(node instanceof InsertIntoStatement ? ConnectionOption.ValidateInsertColumns : ConnectionOption.ValidateUpdateColumns);
        String table = new QueryCommand(node).getTableName();
        String kind = node instanceof InsertIntoStatement ? "Insertable" : node instanceof UpdateStatement ? "Updateable" : "Deletable";
        ListInfo[] lists = getLists(null, null, table);
        for (ListInfo list : lists)
            if ("VIEW".equalsIgnoreCase(list.getType())) // the schema's built-in views
                throw ErrorFactory.create("The table {0} is a view: it cannot be written.", table);
            else if ("false".equalsIgnoreCase(list.getProperties().get("other:is" + kind))) // a table that takes only some writes (SchemaCatalog)
                throw ErrorFactory.create("The table {0} is not {1}.", table, kind.toLowerCase());
        if (checks == null || lists.length == 0 || !(node instanceof InsertIntoStatement || node instanceof UpdateStatement))
            return; // a table of a script in Location is its script's to check
        ColumnDefinition[] columns = getColumns(null, null, table);
        for (NamedSchemaElement element : node.getElements()) {
            ColumnDefinition column = null;
            for (ColumnDefinition c : columns)
                if (c.getColumnName().equalsIgnoreCase(element.getName()))
                    column = c;
            if (column == null && StringUtils.containsValue(checks, "NotExists", true))
                throw ErrorFactory.create("The column {0} of the table {1} does not exist.", element.getName(), table);
            if (column != null && column.isReadOnly() && StringUtils.containsValue(checks, "ReadOnly", true))
                throw ErrorFactory.create("The column {0} of the table {1} is read-only.", element.getName(), table);
            if (column != null && !StringUtils.isNullOrEmpty(column.getValue("other:allowedValues")))
                for (Expression value : values(node, element))
                    if (value != null && value.isEvaluable()) {
                        FieldInfo field = new FieldInfo(column.getColumnName(), null, null, null, false, false, false, false, false);
                        field.allowedValues = column.getValue("other:allowedValues");
                        WriteResult result = AllowedValuesValidator.getInstance().validate(field, value.evaluate().getValue(), null);
                        if (result.getMessage() != null)
                            throw ErrorFactory.create("{0}", result.getMessage());
                    }
        }
    }

    // the values a SET item or an INSERT column is given (one a VALUES row)
    private static List<Expression> values(Node node, NamedSchemaElement element) {
        List<Expression> values = new ArrayList<Expression>();
        int i = node.getElements().indexOf(element);
        if (node instanceof InsertIntoStatement)
            for (ExpressionList<Expression> row : ((InsertIntoStatement) node).getRows())
                values.add(i < row.size() ? row.get(i) : null);
        else
            values.add(element.getBaseType());
        return values;
    }

    private static boolean isEvaluable(CloneableList<NamedSchemaElement> set) {
        for (NamedSchemaElement e : set)
            if (e.getBaseType() != null && !e.getBaseType().isEvaluable())
                return false;
        return true;
    }

    // the rows of TABLE#TEMP a batch INSERT reads (ListItemBatchWriter.writeBatches), by lower-case name
    private final Hashtable<String, MemoryTable> batchRows = new Hashtable<String, MemoryTable>();

    // INSERT of several VALUES rows or of a query's rows: with SOAP, one batch INSERT ... SELECT from TABLE#TEMP holding the rows;
    // with REST, one INSERT a row. The number of items inserted.
    private int insertRows(InsertIntoStatement insert, List<PropertyBag> out) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        if (insert.getSourceQuery() != null)
            rows.addAll(((MemoryTable) execute(insert.getSourceQuery())).getRows());
        else
            for (ExpressionList<Expression> row : insert.getRows()) {
                Object[] values = new Object[row.size()];
                for (int i = 0; i < values.length; i++)
                    values[i] = new ExecutionPlan(ExpressionCompiler.BUILT_IN, null).evaluate(row.get(i)).getValue();
                rows.add(values);
            }
        CloneableList<NamedSchemaElement> names = insert.getElements();
        InsertIntoStatement one = (InsertIntoStatement) insert.clone();
        one.setSource(null);
        one.getRows().clear();
        if (isRest()) {
            int count = 0;
            for (Object[] row : rows) {
                ExpressionList<Expression> values = new ExpressionList<Expression>();
                for (Object value : row)
                    values.add(new LiteralExpression(ExpressionCompiler.typed(value)));
                one.getRows().clear();
                one.addRow(values);
                count += update(one, out);
            }
            return count;
        }
        ResultColumn[] columns = new ResultColumn[names.size()];
        for (int i = 0; i < columns.length; i++)
            columns[i] = new ResultColumn(names.get(i).getName(), java.sql.Types.VARCHAR, 2000);
        String temp = insert.getTable().getName() + "#TEMP";
        batchRows.put(temp.toLowerCase(), new MemoryTable(columns, rows));
        try {
            one.setSource((InsertStatement) QueryCommand.parse("SELECT * FROM [" + temp + "]").getStatement());
            return update(one, out);
        } finally {
            batchRows.remove(temp.toLowerCase());
        }
    }

    // DELETE of the items a condition selects, over SOAP, by DeleteQueryOperation: the keys (its roles: ID) of the items are selected
    // into TABLE#Temp, and its statement (buildTempTableSql: MERGE INTO table USING TABLE#Temp) runs as the change buildDeleteSql
    // names (DELETE FROM table: EXECUTEDELETE), which ListItemBatchWriter sends BatchSize items an UpdateListItems request; null when
    // the table has no keys
    private Integer deleteItems(DeleteStatement delete, List<PropertyBag> out) throws Exception {
        DeleteQueryOperation operation = new DeleteQueryOperation();
        BatchModifyOperation.Services services = new BatchModifyOperation.Services();
        services.register(MetadataProvider.class, new SchemaCache(this));
        operation.setup(this, new QueryCommand(delete), new BatchModifyOperation.Settings() {
            public boolean getBoolean(String name, boolean defaultValue) { return StringUtils.parseBoolean(getProperty(name.toLowerCase()), defaultValue); }
            public String getString(String name) { return getProperty(name.toLowerCase()); }
            public String getStatementOptions(Node statement) { return null; }
        }, services);
        operation.prepare();
        CloneableList<NamedSchemaElement> roles = operation.getRoles();
        if (roles.isEmpty())
            return null;
        ResultColumn[] columns = new ResultColumn[roles.size()];
        FromTable select = (FromTable) QueryCommand.parse("SELECT * FROM [" + delete.getTable().getName() + "]").getStatement();
        select.getColumns().clear();
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new ResultColumn(roles.get(i).getName(), java.sql.Types.VARCHAR, 2000);
            select.getColumns().add(new ColumnNode(roles.get(i).getName()));
        }
        select.setWhere(delete.getWhere());
        Node change = QueryCommand.parse(operation.buildDeleteSql(roles)).getStatement();
        Node merge = QueryCommand.parse(operation.buildTempTableSql(roles, columns)).getStatement();
        String temp = ((MergeStatement) merge).getSourceQuery().getSource().getName().toLowerCase();
        batchRows.put(temp, new MemoryTable(columns, ((MemoryTable) execute(select)).getRows()));
        try {
            return batchRows.get(temp).getRows().isEmpty() ? 0 : update(change, merge, out);
        } finally {
            batchRows.remove(temp);
        }
    }

    // WHERE ID = n (the table's key: LoginName of Users, Id of Views...): the item the operations change by its key
    private static boolean isItemCondition(Expression where, String key) {
        return where instanceof ComparisonPredicate && ((ComparisonPredicate) where).getOperator() == FilterOperator.EQUAL
                && ((ComparisonPredicate) where).getLeft() instanceof ColumnNode && key.equalsIgnoreCase(((ColumnNode) ((ComparisonPredicate) where).getLeft()).getName());
    }

    // the key column of the statement's table (IsKey), else ID
    private String keyOf(Node node) throws Exception {
        for (ColumnDefinition column : getColumns(null, null, new QueryCommand(node).getTableName()))
            if (column.isKey())
                return column.getColumnName();
        return "ID";
    }

    // rows as a table: the list's columns (those of the rows when the list has none)
    private MemoryTable toTable(String table, List<PropertyBag> rows) throws Exception {
        return asTable(table, table == null ? new ColumnDefinition[0] : getColumns(null, null, table), rows);
    }

    private MemoryTable asTable(String table, ColumnDefinition[] cols, List<PropertyBag> rows) throws Exception {
        if (cols.length == 0) {
            java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<String>();
            for (PropertyBag row : rows)
                for (String name : row.getNames())
                    if (!"rows@next".equals(name)) // the next page's token is the pager's
                        names.add(name);
            cols = new ColumnDefinition[names.size()];
            int i = 0;
            for (String name : names)
                cols[i++] = new ColumnDefinition(name, java.sql.Types.VARCHAR, 2000);
        }
        // the pseudo columns the rows carry that the list has not (FullClientFilter, IgnoreFilter...), for WHERE (SELECT * leaves them out)
        Hashtable<String, String> pseudo = new Hashtable<String, String>();
        pseudo.put("other:IsPseudoColumn", "true");
        for (String name : table == null ? new String[0] : getStringArray(ConnectionOption.PseudoColumns))
            if (rows.stream().anyMatch(row -> row.get(name) != null) && java.util.Arrays.stream(cols.clone()).noneMatch(c -> name.equalsIgnoreCase(c.getColumnName()))) {
                cols = java.util.Arrays.copyOf(cols, cols.length + 1);
                cols[cols.length - 1] = ColumnDefinition.copyWithChoices(new ColumnDefinition(name, java.sql.Types.VARCHAR, 2000), pseudo);
            }
        List<Object[]> values = new ArrayList<Object[]>();
        String[] dateFormats = getStringArray(ConnectionOption.PreferredDateFormats);
        for (PropertyBag row : rows) {
            Object[] v = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                v[i] = row.get(cols[i].getColumnName());
                try {
                    v[i] = ConverterFactory.convert(v[i], cols[i].getDataType(), -1, dateFormats); // the text as the column's type
                } catch (RuntimeException e) {
                    // a value the type does not read stays text
                }
            }
            values.add(v);
        }
        return new MemoryTable(cols, values);
    }

    private boolean isRest() {
        return StringUtils.equalsIgnoreCase("REST", getSchema());
    }

    public Context getSessionContext() {
        return null;
    }

    public ClientConnection getClientConnection() {
        return this;
    }
}

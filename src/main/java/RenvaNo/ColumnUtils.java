package RenvaNo;

import java.security.SecureRandom;
import java.sql.Types;
import java.util.Hashtable;

// Static helpers for columns, tables and column types.
public final class ColumnUtils {
	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	// Maps a JDBC type code to the one type code used for its family (e.g. all character types to VARCHAR).
	public static int normalizeType(int type) {
		switch (type) {
			case Types.CHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.CLOB:
			case Types.NCLOB:
				return Types.VARCHAR;
			case Types.BIT:
				return Types.BOOLEAN;
			case Types.NUMERIC:
				return Types.DECIMAL;
			case Types.FLOAT:
				return Types.DOUBLE;
			case Types.BINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return Types.VARBINARY;
			case Types.TIME_WITH_TIMEZONE:
				return Types.TIME;
			case Types.TIMESTAMP_WITH_TIMEZONE:
				return Types.TIMESTAMP;
			default:
				return type;
		}
	}

	// True when a column's list of supported operators (e.g. "eq,ne,gt") contains the operator.
	public static boolean supportsOperator(String supportedOperators, FilterOperator op) {
		if (supportedOperators == null || op == null) {
			return false;
		}
		String token = odataOperator(op);
		for (String part : supportedOperators.split("[,;\\s]+")) {
			if (part.equalsIgnoreCase(op.name()) || (token != null && part.equalsIgnoreCase(token))) {
				return true;
			}
		}
		return false;
	}

	private static String odataOperator(FilterOperator op) {
		switch (op) {
			case EQUAL:
			case IS:
				return "eq";
			case NOT_EQUAL:
			case IS_NOT:
				return "ne";
			case BIGGER:
				return "gt";
			case BIGGER_EQUAL:
				return "ge";
			case SMALLER:
				return "lt";
			case SMALLER_EQUAL:
				return "le";
			case IN:
				return "in";
			case LIKE:
			case CONTAINS:
				return "substringof";
			default:
				return null;
		}
	}

	// The value "name = value" (either order) gives among the AND-ed parts of a WHERE clause, or null when there is none.
	public static String findFilterValue(Expression where, String name) {
		if (where instanceof BetweenExpression && ((BetweenExpression) where).getOperator() == LogicalOperator.And) {
			String value = findFilterValue(((BetweenExpression) where).getLeft(), name);
			return value != null ? value : findFilterValue(((BetweenExpression) where).getRight(), name);
		}
		if (!(where instanceof ComparisonPredicate) || name == null)
			return null;
		ComparisonPredicate cp = (ComparisonPredicate) where;
		if (cp.getOperator() != FilterOperator.EQUAL || cp.isNegated())
			return null;
		Expression value = name.equalsIgnoreCase(columnName(cp.getLeft())) ? cp.getRight() : name.equalsIgnoreCase(columnName(cp.getRight())) ? cp.getLeft() : null;
		return value != null && value.isEvaluable() ? value.evaluate().format(null) : null;
	}

	// The columns of a table of the connection; each carries the table's name (ColumnDefinition.getTableName).
	public static SchemaContext getSchema(SharePointContext connection, String tableName) throws ServiceException {
		ColumnDefinition[] columns;
		try {
			columns = connection.getColumns(null, null, tableName);
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
		SchemaContext schema = new SchemaContext();
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put("BaseTableName", tableName);
		for (int i = 0; columns != null && i < columns.length; i++)
			schema.addColumn(StringUtils.isEmpty(columns[i].getTableName()) ? ColumnDefinition.copyWithChoices(columns[i], table) : columns[i]);
		return schema;
	}

	// Splits "column op value" (either order) against the schema: col gets the column (by name, else by the source's name held
	// in the attribute internalNameAttribute), lit the value(s) known now (each of an IN list); true when the column is on the right.
	public static boolean resolveComparison(ComparisonPredicate cp, ValueHolder col, ValueHolder lit, SchemaContext schema, FilterOperator op, String internalNameAttribute) {
		boolean reversed = !(cp.getLeft() instanceof ColumnNode) && cp.getRight() instanceof ColumnNode;
		Expression column = reversed ? cp.getRight() : cp.getLeft();
		Expression value = reversed ? cp.getLeft() : cp.getRight();
		String name = columnName(column);
		ColumnDefinition def = schema == null || name == null ? null : schema.findColumn(name);
		for (int i = 0; def == null && schema != null && name != null && i < schema.getColumnCount(); i++)
			if (name.equalsIgnoreCase(schema.getColumn(i).getValue(internalNameAttribute)))
				def = schema.getColumn(i);
		col.setColumn(def);
		Expression[] values = (op == FilterOperator.IN || op == FilterOperator.NOT_IN) && value instanceof ConcatExpression
				? ((ConcatExpression) value).getOperands() : new Expression[] { value };
		for (Expression v : values)
			if (v != null && !(v instanceof ColumnNode) && v.isEvaluable())
				lit.addValue(v.evaluate().getValue());
		return reversed;
	}

	private static String columnName(Expression e) {
		return e instanceof ColumnNode ? ((ColumnNode) e).getColumnName() : null;
	}

	// The columns of a table of the connection (none when the connection does not know the table).
	public static ColumnDefinition[] getColumns(SharePointContext connection, String catalog, String schema, String table) throws ServiceException {
		try {
			ColumnDefinition[] columns = connection.getColumns(catalog, schema, table);
			return columns == null ? new ColumnDefinition[0] : columns;
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
	}

	// The connection's record of a list or view by its table name (case-insensitive); null when unknown, or an error when required.
	public static ListInfo getListInfo(RequestContext context, String name, boolean required) throws ServiceException {
		ListInfo[] lists;
		try {
			lists = ((SharePointContext) context.getAttribute("connection")).getLists(null, null, name);
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
		for (int i = 0; lists != null && i < lists.length; i++)
			if (lists[i].getName() != null && lists[i].getName().equalsIgnoreCase(name))
				return lists[i];
		if (required)
			throw ErrorFactory.create("The table {0} does not exist.", name);
		return null;
	}

	public static ListInfo loadList(RequestContext context, String name, boolean required) throws ServiceException {
		return getListInfo(context, name, required);
	}

	public static ListInfo resolveList(RequestContext context, String name, boolean required) throws ServiceException {
		return getListInfo(context, name, required);
	}

	public static ColumnDefinition[] getColumns(RequestContext context, String table) throws ServiceException {
		return loadColumns(context, table);
	}

	// a table of the connection as a TableInfo (catalog and schema of the connection); null when unknown and not required
	public static TableInfo getTable(ClientConnection connection, String catalog, String schema, String name, boolean required, boolean includeViews) throws ServiceException {
		return lookupTable(connection, catalog != null ? catalog : connection.getCatalog(), schema != null ? schema : connection.getSchema(), name, required, includeViews);
	}

	// the table record of a list of the connection; null when unknown, or an error when required
	public static TableInfo lookupTable(SharePointContext connection, String name, boolean required) throws ServiceException {
		return lookupTable(connection, null, null, name, required, false);
	}

	public static TableInfo lookupTable(SharePointContext connection, String catalog, String schema, String name, boolean required, boolean includeViews) throws ServiceException {
		PropertyBag bag = findTable(connection, name, required);
		if (bag == null)
			return null;
		TableInfo table = new TableInfo(catalog, schema, bag.get("TableName"), bag.get("TableType"));
		for (String key : bag.getNames())
			if (!key.equalsIgnoreCase("TableName") && !key.equalsIgnoreCase("TableType"))
				table.setProperty(key, bag.get(key));
		return table;
	}

	public static SchemaContext lookupSchema(SharePointContext connection, String table) throws ServiceException {
		return getSchema(connection, table);
	}

	// the columns of a table of the site (the connection's site; siteUrl and user key a cache in the original)
	public static SchemaContext lookupSchema(SharePointContext connection, String siteUrl, String userName, String table) throws ServiceException {
		return getSchema(connection, table);
	}

	public static TableColumn lookupColumn(String table, String column, SchemaContext schema) throws ServiceException {
		ColumnDefinition c = schema == null ? null : schema.findColumn(column);
		if (c == null)
			throw ErrorFactory.create("The column {0} of the table {1} does not exist.", column, table);
		return c;
	}

	// "?name=value&..." (values URL-encoded), "" when there are none
	public static String toQueryString(java.util.List<QueryParam> params) {
		StringBuilder sb = new StringBuilder();
		for (QueryParam p : params)
			sb.append(sb.length() == 0 ? "?" : "&").append(p.getName()).append('=')
					.append(java.net.URLEncoder.encode(StringUtils.defaultIfEmpty(p.getValue(), ""), java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20"));
		return sb.toString();
	}

	// the values an operation keeps for the rest of the request (context attribute "cache")
	@SuppressWarnings("unchecked")
	public static java.util.Map<String, Object> getCache(RequestContext context) {
		Object cache = context.getAttribute("cache");
		if (!(cache instanceof java.util.Map)) {
			cache = new java.util.concurrent.ConcurrentHashMap<String, Object>();
			context.setAttribute("cache", cache);
		}
		return (java.util.Map<String, Object>) cache;
	}

	public static Object getCachedValue(java.util.Map<String, Object> cache, String key) {
		return key == null ? null : cache.get(key);
	}

	public static void putCachedValue(java.util.Map<String, Object> cache, String key, Object value) {
		if (key != null)
			cache.put(key, value);
	}

	// the columns of the Sites table (the site scope picks the site of the connection's tables)
	public static SchemaContext createSchema(RequestContext context, String connectionUrl, String siteScope, String table) throws ServiceException {
		return getSchema((SharePointContext) context.getAttribute("connection"), table);
	}

	public static TableInfo createSiteList(ClientConnection connection, String catalog, String schema, String name, boolean required, boolean includeViews) throws ServiceException {
		return getTable(connection, catalog, schema, name, required, includeViews);
	}

	// the columns of a table of the operation's connection
	public static ColumnDefinition[] loadColumns(RequestContext context, String table) throws ServiceException {
		try {
			ColumnDefinition[] columns = ((SharePointContext) context.getAttribute("connection")).getColumns(null, null, table);
			return columns != null ? columns : new ColumnDefinition[0];
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
	}

	public static TableInfo resolveTable(RequestContext context, String name, boolean required) throws ServiceException {
		ListInfo list = getListInfo(context, name, required);
		return list == null ? null : list.toTableInfo();
	}

	public static TableInfo getTableInfo(RequestContext context, String name, boolean required) throws ServiceException {
		return resolveTable(context, name, required);
	}

	// A list of the connection by its table name as a row of its properties (TableName, TableType and its "other:..." values); null
	// when unknown, or an error when required.
	public static PropertyBag findTable(SharePointContext connection, String name, boolean required) throws ServiceException {
		ListInfo[] lists;
		try {
			lists = connection.getLists(null, null, name);
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
		for (int i = 0; lists != null && i < lists.length; i++) {
			if (lists[i].getName() == null || !lists[i].getName().equalsIgnoreCase(name))
				continue;
			PropertyBag bag = new PropertyBag();
			bag.set("TableName", lists[i].getName());
			bag.set("TableType", lists[i].getType());
			for (java.util.Map.Entry<String, String> e : lists[i].getProperties().entrySet())
				bag.set(e.getKey(), e.getValue());
			return bag;
		}
		if (required)
			throw ErrorFactory.create("The table {0} does not exist.", name);
		return null;
	}

	// the connection's proxy, firewall and timeout settings as operation inputs (inputs already given are kept)
	public static void apply(PropertyBag properties, SharePointContext connection) {
		String[][] names = { { "proxyserver", "proxy_server" }, { "proxyport", "proxy_port" }, { "proxyuser", "proxy_user" },
				{ "proxypassword", "proxy_password" }, { "proxyauthscheme", "proxy_authscheme" }, { "firewallserver", "firewall_server" },
				{ "firewallport", "firewall_port" }, { "firewalluser", "firewall_user" }, { "firewallpassword", "firewall_password" },
				{ "firewalltype", "firewall_type" }, { "timeout", "timeout" } };
		for (String[] n : names) {
			String value = connection.getCachedValue(n[0]);
			if (!StringUtils.isNullOrEmpty(value) && StringUtils.isNullOrEmpty(properties.get(n[1])))
				properties.set(n[1], value);
		}
	}

	// the connection options of an HTTP operation (input name -> values): errormessagepath
	public static Hashtable<String, String[]> getConnectionOptions(RequestContext context) {
		Hashtable<String, String[]> options = new Hashtable<String, String[]>();
		for (String name : new String[] { "errormessagepath" }) {
			int n = context.getInputCount(name);
			if (n == 0)
				continue;
			String[] values = new String[n];
			for (int i = 0; i < n; i++)
				values[i] = context.getInput(name, i);
			options.put(name, values);
		}
		return options;
	}

	// LISTTABLES asks for the tables (input tabletype empty or naming TABLE/VIEW) unless it asks only for the standard (schema file) tables
	public static boolean isTablesQuery(RequestContext context) {
		String type = context.getInput("tabletype");
		return !isStandardTablesQuery(context) && (StringUtils.isNullOrEmpty(type) || type.toUpperCase().contains("TABLE") || type.toUpperCase().contains("VIEW"));
	}

	// LISTTABLES asks only for the tables of the schema files (input standardtablesonly=true)
	public static boolean isStandardTablesQuery(RequestContext context) {
		return StringUtils.toBoolean(context.getInput("standardtablesonly"), false);
	}

	// whether the operation runs with a connection that knows the lists (table metadata)
	public static boolean hasTableMetadata(RequestContext context) {
		return context.getAttribute("connection") instanceof SharePointContext;
	}

	// A batch write: INSERT/UPDATE/DELETE/MERGE whose rows are read from the statement's temporary table (Table#TEMP).
	public static boolean isBatchable(Node statement) {
		InsertStatement source = statement instanceof InsertIntoStatement ? ((InsertIntoStatement) statement).getSourceQuery()
				: statement instanceof MergeStatement ? ((MergeStatement) statement).getSourceQuery() : null;
		Principal table = source == null ? statement == null ? null : statement.getTable() : source.getSource();
		return table != null && table.getName() != null && table.getName().toLowerCase().endsWith("#temp");
	}

	// The constant value a SET list (or an INSERT's column list) gives the column; null when it gives none.
	public static String getColumnValue(CloneableList elements, String name) {
		for (int i = 0; elements != null && i < elements.size(); i++) {
			Object element = elements.get(i);
			if (element instanceof NamedSchemaElement && name != null && name.equalsIgnoreCase(((NamedSchemaElement) element).getName())) {
				Expression value = ((NamedSchemaElement) element).getBaseType();
				return value != null && value.isEvaluable() ? value.evaluate().format(null) : null;
			}
		}
		return null;
	}

	// The value "name = value" gives in a WHERE clause (as getColumnValue of a SET list does for the SET list).
	public static String getColumnValue(Expression where, String name) {
		return findFilterValue(where, name);
	}

	// The value a list gives the column: a SET / INSERT element naming it, or an "name = value" condition among the list.
	public static String findValue(CloneableList list, String name) {
		String value = getColumnValue(list, name);
		for (int i = 0; value == null && list != null && i < list.size(); i++)
			if (list.get(i) instanceof Expression && !(list.get(i) instanceof NamedSchemaElement))
				value = findFilterValue((Expression) list.get(i), name);
		return value;
	}

	// Whether the statement names its table (the table of the views a Views statement reads or changes).
	public static boolean hasViewUrl(Node node) {
		return node != null && node.getTable() != null;
	}

	// The name of the statement's table.
	public static String viewUrlOf(Node node) {
		return hasViewUrl(node) ? node.getTable().getName() : null;
	}

	// The columns of the list a views statement names; none when it names no list (EXEC ListViews...: its parameters are the inputs already).
	public static ColumnDefinition[] columnsFor(SharePointContext connection, String catalog, String schema, String table) throws ServiceException {
		try {
			if (connection.getLists(null, null, table).length == 0)
				return new ColumnDefinition[0];
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
		return getColumns(connection, catalog, schema, table);
	}

	// Sends the result rows a batch write collected to the operation's output, one output row each.
	public static void flushRows(RequestContext context, java.util.List<PropertyBag> rows) throws ServiceException {
		for (PropertyBag row : rows) {
			for (String name : row.getNames())
				for (int i = 0; i < row.count(name); i++)
					context.getOutput().setAt(name, row.get(name, i), i);
			context.commitRow();
		}
		rows.clear();
	}

	// whether the query runs a procedure (EXEC, or a holder naming the procedure in its SpName property)
	public static boolean isProcedureCall(ResultHolder holder, ClientConnection connection) {
		return holder != null && (holder.getProperties().get("SpName") != null || holder.getQuery() != null && holder.getQuery().isProcedureCall());
	}

	// logs a page read: its rows, the page token (or SQL) it was read for, and the time since startMillis
	public static void logPage(ClientConnection connection, String source, int rows, long startMillis) {
		DiagnosticLogger log = connection == null ? null : connection.getLogger();
		if (log != null && log.isEnabled(3, null))
			log.log(3, null, "Read {0} rows from {1} in {2} ms.", rows, source, System.currentTimeMillis() - startMillis);
	}

	public static void recordPage(ClientConnection connection, String source, int rows, long startMillis) {
		logPage(connection, source, rows, startMillis);
	}

	public static void logFetch(ClientConnection connection, String source, int rows, long startMillis) {
		logPage(connection, source, rows, startMillis);
	}
}

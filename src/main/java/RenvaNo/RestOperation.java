package RenvaNo;

// Base of a REST table write (EXECUTEINSERT): prepare reads the inputs (url, table, name/value pairs, entitytype), processStatement
// sends the statement to {url}/_api/web/lists/GetByTitle('{table}')/items as JSON verbose and writes ID and AffectedRows.
public class RestOperation {
	protected PropertyBag inputSpec;
	protected PropertyBag parameters;
	protected String baseUrl;
	protected boolean queryMode = true;
	protected boolean pagingEnabled = true;
	private int affected;

	protected void prepare(RequestContext request) throws ServiceException {
		inputSpec = request.getInput();
		parameters = new PropertyBag();
		parameters.copyFrom(inputSpec);
		String url = StringUtils.defaultIfEmpty(inputSpec.get("url"), "");
		baseUrl = url.endsWith("/") ? url : url + "/";
		affected = 0;
	}

	protected void processStatement(RequestContext request, SqlDialect kind) throws ServiceException {
		if (kind != SqlDialect.INSERT)
			throw OperationErrorFactory.error("The statement {0} is not supported by this operation.", kind);
		addStatementInputs(request, parameters);
		String table = parameters.get("table");
		if (StringUtils.isNullOrEmpty(table))
			throw OperationErrorFactory.error("The table is required to insert an item.");
		String api = StringUtils.defaultIfEmpty(parameters.get("url"), baseUrl + "_api");
		String path = (api.startsWith(baseUrl) && api.length() > baseUrl.length() ? api.substring(baseUrl.length()) : "_api") + "/web/lists/GetByTitle('" + table.replace("'", "''") + "')/items";
		String response = RestTestConnectionOperation.send(request, "POST", path, RestTestConnectionOperation.itemJson(parameters, table));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"I[dD]\"\\s*:\\s*\"?(\\d+)").matcher(response);
		if (m.find())
			request.setOutput("ID", m.group(1));
		affected++;
	}

	// the statement's (the "query" attribute's) table, item ID (WHERE ID = n), column values (the INSERT VALUES row or the SET
	// list, under their internal names) and the list's item type as the inputs table, id, name/value and entitytype, where the inputs don't give them
	static void addStatementInputs(RequestContext request, PropertyBag in) throws ServiceException {
		Object query = request.getAttribute("query");
		Node statement = query instanceof QueryCommand ? ((QueryCommand) query).getStatement() : null;
		if (statement == null || statement.getTable() == null || !StringUtils.isNullOrEmpty(in.get("table")))
			return;
		String table = statement.getTable().getName();
		in.set("table", table);
		if (statement instanceof DeleteStatement && StringUtils.isNullOrEmpty(in.get("id")))
			in.set("id", ColumnUtils.findFilterValue(((DeleteStatement) statement).getWhere(), "ID"));
		ColumnDefinition[] columns = null;
		try {
			if (request.getAttribute("connection") instanceof ClientConnection) {
				ClientConnection connection = (ClientConnection) request.getAttribute("connection");
				columns = connection.getColumns(null, null, table);
				ConnectionInfo list = connection.getListInfo(null, null, table);
				in.set("table", StringUtils.defaultIfEmpty(list.getProperty(table, "other:TableRealName"), table)); // a renamed table script's list
				if (StringUtils.isNullOrEmpty(in.get("entitytype"))) // the list's item type as the server names it (ListItemEntityTypeFullName)
					in.set("entitytype", StringUtils.defaultIfEmpty(list.getProperty(table, "fullentityname"), ""));
			}
		} catch (Exception e) {
			throw OperationErrorFactory.wrap(e, e.getMessage());
		}
		java.util.List<? extends NamedSchemaElement> names = statement.getElements();
		ExpressionList<Expression> row = statement instanceof InsertIntoStatement && ((InsertIntoStatement) statement).getRows() != null
				&& !((InsertIntoStatement) statement).getRows().isEmpty() ? ((InsertIntoStatement) statement).getRows().get(0) : null;
		for (int i = 0; names != null && i < names.size(); i++) {
			Expression value = row != null ? (i < row.size() ? row.get(i) : null) : names.get(i).getBaseType();
			String name = names.get(i).getName(), text = value != null && value.isEvaluable() ? value.evaluate().format(null) : null;
			for (ColumnDefinition column : columns == null ? new ColumnDefinition[0] : columns) {
				if (name.equalsIgnoreCase(column.getColumnName()) && !StringUtils.isNullOrEmpty(text) && "Edm.DateTime".equalsIgnoreCase(column.getValue("other:internaldatatype")))
					text = DateUtils.parse(text, false, true).format("yyyy-MM-dd'T'HH:mm:ss'Z'"); // the local time as UTC, as SOAP's CAML (+0000)
				if (name.equalsIgnoreCase(column.getColumnName()) && !StringUtils.isNullOrEmpty(column.getValue("other:internalcolumnname")))
					name = column.getValue("other:internalcolumnname");
			}
			in.add("name", name);
			in.add("value", text);
		}
	}

	protected void finish(RequestContext request) throws ServiceException {
		request.setOutput("AffectedRows", String.valueOf(affected));
		request.commitRow();
	}
}

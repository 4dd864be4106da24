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
			throw ErrorFactory2.error("The statement {0} is not supported by this operation.", kind);
		String table = parameters.get("table");
		if (StringUtils.isNullOrEmpty(table))
			throw ErrorFactory2.error("The table is required to insert an item.");
		String api = StringUtils.defaultIfEmpty(parameters.get("url"), baseUrl + "_api");
		String path = (api.startsWith(baseUrl) ? api.substring(baseUrl.length()) : "_api") + "/web/lists/GetByTitle('" + table.replace("'", "''") + "')/items";
		String response = RestTestConnectionOperation.send(request, "POST", path, RestTestConnectionOperation.itemJson(parameters, table));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"I[dD]\"\\s*:\\s*\"?(\\d+)").matcher(response);
		if (m.find())
			request.setOutput("ID", m.group(1));
		affected++;
	}

	protected void finish(RequestContext request) throws ServiceException {
		request.setOutput("AffectedRows", String.valueOf(affected));
		request.commitRow();
	}
}

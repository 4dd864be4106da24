package RenvaNo;

// TestConnection (REST): GET {url}/_api/web; Success=true when the site answers. Also the small REST call the REST write operations share.
public class RestTestConnectionOperation implements Describable {
	public void execute(RequestContext ctx) throws ServiceException {
		send(ctx, "GET", "_api/web?$select=Title", null);
		ctx.setOutput("Success", "true");
		ctx.commitRow();
	}

	// one REST call on the site (input url) with the inputs' credentials; MERGE/DELETE apply to any version (IF-MATCH *); the response text
	static String send(RequestContext ctx, String method, String path, String json) throws ServiceException {
		String site = ctx.getInput("url");
		if (StringUtils.isNullOrEmpty(site))
			throw OperationErrorFactory.error("The site URL is required.");
		SharepointRequest.RestCall call = SharepointRequest.call(ctx, (site.endsWith("/") ? site : site + "/") + path);
		if (!method.equals("GET") && !method.equals("POST"))
			call.setHeader("IF-MATCH", "*");
		call.setBody(json);
		return call.execute(method);
	}

	// the JSON verbose body of a list item: its entity type (input entitytype, else SP.Data.{Table}ListItem) and the name/value inputs
	static String itemJson(PropertyBag in, String table) {
		String type = StringUtils.defaultIfEmpty(in.get("entitytype"), "SP.Data." + table.replace(" ", "_x0020_") + "ListItem");
		StringBuilder json = new StringBuilder("{\"__metadata\":{\"type\":").append(quote(type)).append('}');
		for (int i = 0; i < in.count("name"); i++)
			json.append(',').append(quote(in.get("name", i))).append(':').append(in.get("value", i) == null ? "null" : quote(in.get("value", i)));
		return json.append('}').toString();
	}

	private static String quote(String s) {
		return "\"" + JsonBuilder.escape(s, false) + "\"";
	}
}

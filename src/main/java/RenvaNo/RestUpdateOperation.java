package RenvaNo;

// EXECUTEUPDATE (REST): MERGE {url}/_api/web/lists/GetByTitle('{table}')/items({id}) with the name/value inputs as a JSON verbose
// body of the list's item entity type (input entitytype, else SP.Data.{Table}ListItem); AffectedRows=1.
public class RestUpdateOperation implements Describable {
	public void execute(RequestContext ctx) throws ServiceException {
		String table = ctx.getInput("table");
		String id = StringUtils.defaultIfEmpty(ctx.getInput("id"), ctx.getInput("itemid"));
		if (StringUtils.isNullOrEmpty(table) || StringUtils.isNullOrEmpty(id))
			throw ErrorFactory2.error("The table and the item ID are required to update an item.");
		String type = StringUtils.defaultIfEmpty(ctx.getInput("entitytype"), "SP.Data." + table.replace(" ", "_x0020_") + "ListItem");
		StringBuilder json = new StringBuilder("{\"__metadata\":{\"type\":").append(RestTestConnectionOperation.quote(type)).append('}');
		for (int i = 0; i < ctx.getInputCount("name"); i++)
			json.append(',').append(RestTestConnectionOperation.quote(ctx.getInput("name", i))).append(':')
				.append(ctx.getInput("value", i) == null ? "null" : RestTestConnectionOperation.quote(ctx.getInput("value", i)));
		json.append('}');
		RestTestConnectionOperation.send(ctx, "POST", itemPath(table, id), json.toString(), "MERGE");
		ctx.setOutput("ID", id);
		ctx.setOutput("AffectedRows", "1");
		ctx.commitRow();
	}

	static String itemPath(String table, String id) {
		return "_api/web/lists/GetByTitle('" + table.replace("'", "''") + "')/items(" + id + ")";
	}
}

package RenvaNo;

// EXECUTEUPDATE (REST): MERGE {url}/_api/web/lists/GetByTitle('{table}')/items({id}) with the name/value inputs as a JSON verbose
// body of the list's item entity type (input entitytype, else SP.Data.{Table}ListItem); AffectedRows=1.
public class RestUpdateOperation implements Describable {
	public void execute(RequestContext ctx) throws ServiceException {
		write(ctx, "MERGE", "update");
	}

	// MERGE (with the item's JSON) or DELETE of the item {id} of {table}; outputs ID and AffectedRows=1
	static void write(RequestContext ctx, String method, String verb) throws ServiceException {
		PropertyBag in = new PropertyBag();
		in.copyFrom(ctx.getInput());
		RestOperation.addStatementInputs(ctx, in);
		String table = in.get("table");
		String id = StringUtils.defaultIfEmpty(in.get("id"), in.get("itemid"));
		if (StringUtils.isNullOrEmpty(table) || StringUtils.isNullOrEmpty(id))
			throw OperationErrorFactory.error("The table and the item ID are required to " + verb + " an item.");
		String path = "_api/web/lists/GetByTitle('" + table.replace("'", "''") + "')/items(" + id + ")";
		RestTestConnectionOperation.send(ctx, method, path, method.equals("MERGE") ? RestTestConnectionOperation.itemJson(in, table) : null);
		ctx.setOutput("ID", id);
		ctx.setOutput("AffectedRows", "1");
		ctx.commitRow();
	}
}

package RenvaNo;

// EXECUTEDELETE (REST): POST {url}/_api/web/lists/GetByTitle('{table}')/items({id}) with X-HTTP-Method DELETE; AffectedRows=1.
public class RestDeleteOperation implements Describable {
	public void execute(RequestContext ctx) throws ServiceException {
		String table = ctx.getInput("table");
		String id = StringUtils.defaultIfEmpty(ctx.getInput("id"), ctx.getInput("itemid"));
		if (StringUtils.isNullOrEmpty(table) || StringUtils.isNullOrEmpty(id))
			throw ErrorFactory2.error("The table and the item ID are required to delete an item.");
		RestTestConnectionOperation.send(ctx, "POST", RestUpdateOperation.itemPath(table, id), null, "DELETE");
		ctx.setOutput("ID", id);
		ctx.setOutput("AffectedRows", "1");
		ctx.commitRow();
	}
}

package RenvaNo;

// GetValidTerms (SOAP): the choices a list column allows, read from ExecutionContext's GetList (Field@Name|DisplayName, CHOICES/CHOICE); one row per term.
public class GetValidTermsOperation implements Describable {
	public void execute(RequestContext ctx) throws ServiceException {
		if (ctx.getInput("siteurl") == null && ctx.getAttribute("connection") instanceof SharePointContext) { // run by EXEC: with the connection's site and credentials
			PropertyBag in = ctx.createProperties();
			StringUtils.copyProperties(ctx.getInput(), in, false);
			ListItemBatchWriter.addEqualityParams((QueryCommand) ctx.getAttribute("query"), in); // SELECT * FROM GetValidTerms WHERE List = ... AND Column = ...
			SharePointConnectionConfigurer.applyProperties(ctx, in, (SharePointContext) ctx.getAttribute("connection"));
			if (in.get("siteurl") != null) { // (without a site, prepare reports the missing one below)
				((ContextRequest) ctx).send(this, in);
				return;
			}
		}
		String table = ctx.getInput("table") != null ? ctx.getInput("table") : ctx.getInput("list");
		String column = ctx.getInput("column");
		if (StringUtils.isNullOrEmpty(table) || StringUtils.isNullOrEmpty(column))
			throw OperationErrorFactory.error("The Table and Column inputs are required to get the valid terms.");
		ExecutionContext list = new ExecutionContext(null);
		SharePointHelper.prepare(ctx, list);
		list.getList(table);
		for (PropertyBag field : list.getRows()) {
			if (!column.equalsIgnoreCase(field.get("Name")) && !column.equalsIgnoreCase(field.get("DisplayName")))
				continue;
			for (String choice : field.findNames("choices.choice*")) {
				ctx.setOutput("Term", field.get(choice));
				ctx.setOutput("Column", field.get("DisplayName"));
				if (ctx.getAttribute("query") != null && ((QueryCommand) ctx.getAttribute("query")).getSelect() != null) { // a SELECT's WHERE inputs are on its rows
					ctx.setOutput("List", table);
					ctx.setOutput("Column", column);
				}
				ctx.commitRow();
			}
			return;
		}
		throw OperationErrorFactory.error("The column {0} was not found in the list {1}.", column, table);
	}
}

package RenvaNo;

// SOAP GetListItems (Lists.asmx) of one page of a list. Inputs: list, filter (CAML <Query>), fields (comma-separated internal
// names, the view fields), queryoptions, maxresults (rowLimit), itemmarker (ListItemCollectionPositionNext of the page to
// read), viewid, subfolder, expandrecurrence, rec:id (one item). Each z:row is an output row: its ows_ attributes under their
// lower-case field names, and itemmarker = the next page's position ("" on the last page).
public class ListItemsCommand implements ServiceHandler, Describable
{
	private SharePointListRequest listRequest;

	@Override
	public void execute(RequestContext command) throws ServiceException
	{
		listRequest = new SharePointListRequest(this);
		listRequest.setHandler(this);
		SharePointHelper.configureConnection(command, listRequest);
		SharePointHelper.requireNonEmptyInput("list", command);
		try
		{
			listRequest.setListName(command.getInput("list"));
			String query = command.getInput("filter");
			if (!StringUtils.isEmpty(command.getInput("rec:id")))
			{
				query = "<Query><Where><Eq><FieldRef Name='ID'/><Value Type='Counter'>"
						+ StringUtils.escapeXml(command.getInput("rec:id")) + "</Value></Eq></Where></Query>";
			}
			listRequest.setQuery(StringUtils.defaultIfEmpty(query, ""));
			listRequest.setViewFields(StringUtils.defaultIfEmpty(command.getInput("fields"), ""));
			if (!StringUtils.isEmpty(command.getInput("maxresults")))
				listRequest.config("RowLimit=" + command.getInput("maxresults"));
			if (!StringUtils.isEmpty(command.getInput("queryoptions"))) // the request encloses them in <QueryOptions>
				listRequest.config("QueryOptions=" + command.getInput("queryoptions").replaceAll("(?s)^\\s*<QueryOptions>(.*)</QueryOptions>\\s*$", "$1"));
			if ("*".equals(command.getInput("subfolder"))) // Subfolder: the items of a folder of the list, * those of all folders
				listRequest.config("Scope=Recursive");
			else if (!StringUtils.isEmpty(command.getInput("subfolder")))
				listRequest.config("Subfolder=" + command.getInput("list") + "/" + command.getInput("subfolder"));
			if (!StringUtils.isEmpty(command.getInput("viewid")))
				listRequest.config("ViewId=" + command.getInput("viewid"));
			if (StringUtils.toBoolean(command.getInput("expandrecurrence"), false))
				listRequest.config("ExpandRecurrence=true");
			if (!StringUtils.isEmpty(command.getInput("itemmarker")))
				listRequest.setPagingToken(command.getInput("itemmarker"));
			listRequest.getListItems();
		}
		catch (ServiceException e)
		{
			SharePointHelper.handleError(command, listRequest, e);
			SharePointHelper.throwPlatformError(command, e);
		}
		SharePointHelper.afterConnect(command, listRequest);
	}

	@Override
	public void handleRow(RequestContext command) throws ServiceException
	{
		PropertyBag row = command.getCurrentRow();
		for (String name : row.getNames())
		{
			if (name.length() > 4 && name.regionMatches(true, 0, "ows_", 0, 4))
			{
				String value = row.get(name);
				row.remove(name);
				row.set(name.substring(4).toLowerCase(), value);
			}
		}
		row.set("itemmarker", StringUtils.defaultIfEmpty(listRequest.getNextPagingToken(), ""));
		command.commitRow();
	}
}

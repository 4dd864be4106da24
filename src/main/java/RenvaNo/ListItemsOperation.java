package RenvaNo;

// spsListItems: Lists.asmx GetListItems of SharePointListRequest (CAML query, view fields, row limit, paging token in nextpage); one row per z:row, ows_ prefix dropped.
public class ListItemsOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointListRequest request = new SharePointListRequest(this);
		SharePointHelper.configureConnection(c, request);
		request.setListName(c.getInput("list"));
		request.setQuery(StringUtils.defaultIfEmpty(c.getInput("query"), ""));
		request.setViewFields(c.getInput("viewfields"));
		if (!StringUtils.isNullOrEmpty(c.getInput("view")))
			request.config("ViewId=" + c.getInput("view"));
		if (!StringUtils.isNullOrEmpty(c.getInput("rowlimit")))
			request.config("RowLimit=" + c.getInput("rowlimit"));
		if (!StringUtils.isNullOrEmpty(c.getInput("folder")))
			request.config("Subfolder=" + StringUtils.escapeXml(c.getInput("folder")));
		request.setPagingToken(StringUtils.defaultIfEmpty(c.getInput("nextpage"), ""));
		request.getListItems();
		for (PropertyBag row : request.getRows()) {
			if (!StringUtils.isNullOrEmpty(request.getNextPagingToken()))
				c.setOutput("nextpage", request.getNextPagingToken());
			for (String name : row.getNames())
				c.setOutput(name.startsWith("ows_") ? name.substring(4) : name, row.get(name));
			c.commitRow();
		}
	}
}

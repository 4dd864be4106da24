package RenvaNo;

// spsUpdateView: Views.asmx UpdateView of the view ViewId (fields, CAML query).
public class UpdateViewHandler implements ResultProcessor {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		ListViewRequest r = new ListViewRequest(this);
		SharePointHelper.configureConnection(c, r);
		r.setListName(c.getInput("list"));
		r.setViewId(c.getInput("viewid"));
		if (c.getInput("fields") != null)
			r.setViewFields(c.getInput("fields"));
		if (c.getInput("query") != null)
			r.setQuery(c.getInput("query"));
		r.updateView();
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

package RenvaNo;

// spsDeleteView: Views.asmx DeleteView of the view ViewId.
public class DeleteViewHandler implements ResultProcessor {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		ListViewRequest r = new ListViewRequest(this);
		SharePointHelper.configureConnection(c, r);
		r.setListName(c.getInput("list"));
		r.setViewId(c.getInput("viewid"));
		r.deleteView();
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

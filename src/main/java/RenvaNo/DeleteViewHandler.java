package RenvaNo;

// spsDeleteView: Views.asmx DeleteView of the view ViewId.
public class DeleteViewHandler implements ResultProcessor {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		for (int i = 0; i < SharePointHelper.itemCount(c); i++) {
			ListViewRequest r = new ListViewRequest(this);
			SharePointHelper.configureConnection(c, r);
			r.setListName(c.getInput("list", i));
			r.setViewId(c.getInput("viewid", i));
			r.deleteView();
			c.setOutput("Success", "true");
			c.commitRow();
		}
	}
}

package RenvaNo;

// spsAddView: Views.asmx AddView (name, fields, CAML query, type, default).
public class AddViewHandler implements ResultProcessor {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		ListViewRequest r = new ListViewRequest(this);
		SharePointHelper.configureConnection(c, r);
		r.setListName(c.getInput("list"));
		r.setViewName(c.getInput("name"));
		r.setViewFields(c.getInput("fields"));
		r.setQuery(c.getInput("query") == null ? "" : c.getInput("query"));
		r.setType(c.getInput("type") == null ? "HTML" : c.getInput("type"));
		r.setDefaultView(Boolean.parseBoolean(c.getInput("isdefault")));
		r.addView();
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

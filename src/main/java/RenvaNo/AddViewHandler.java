package RenvaNo;

// spsAddView: Views.asmx AddView (name, fields, CAML query, type, default).
public class AddViewHandler implements ResultProcessor {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		for (int i = 0; i < SharePointHelper.itemCount(c); i++) {
			ListViewRequest r = new ListViewRequest(this);
			SharePointHelper.configureConnection(c, r);
			r.setListName(c.getInput("list", i));
			r.setViewName(c.getInput("name", i));
			r.setViewFields(c.getInput("fields", i));
			r.setQuery(c.getInput("query", i) == null ? "" : c.getInput("query", i));
			r.setType(c.getInput("type", i) == null ? "HTML" : c.getInput("type", i));
			r.setDefaultView(Boolean.parseBoolean(c.getInput("isdefault", i)));
			r.addView();
			c.setOutput("Success", "true");
			c.commitRow();
		}
	}
}

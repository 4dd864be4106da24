package RenvaNo;

// spsDeleteList, also run to remove a list that AddList could not finish: Lists.asmx DeleteList.
public class FallbackProcedure implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		ExecutionContext list = new ExecutionContext(null);
		SharePointHelper.prepare(c, list);
		list.callMethod("DeleteList", "", "listName", c.getInput("list"));
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

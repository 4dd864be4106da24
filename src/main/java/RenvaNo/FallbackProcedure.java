package RenvaNo;

// spsDeleteList, also run to remove a list that AddList could not finish: Lists.asmx DeleteList.
public class FallbackProcedure implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SoapCall.call(c, "Lists", "DeleteList", "listName", c.getInput("list"));
		SoapCall.success(c, true);
	}
}

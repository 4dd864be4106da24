package RenvaNo;

// spsListLists: Lists.asmx GetListCollection, one row per List.
public class ListListsOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SoapCall.emitAll(c, SoapCall.call(c, "Lists", "GetListCollection"), "List");
	}
}

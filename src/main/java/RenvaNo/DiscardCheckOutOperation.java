package RenvaNo;

// spsDiscardCheckOutDocument: Lists.asmx UndoCheckOut of the document at pageUrl.
public class DiscardCheckOutOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SoapCall.success(c, "true".equalsIgnoreCase(SoapCall.text(SoapCall.call(c, "Lists", "UndoCheckOut", "pageUrl", SoapCall.documentUrl(c)))));
	}
}

package RenvaNo;

// spsCheckOutDocument: Lists.asmx CheckOutFile of the document at pageUrl.
public class CheckOutDocumentOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SoapCall.success(c, "true".equalsIgnoreCase(SoapCall.text(SoapCall.call(c, "Lists", "CheckOutFile", "pageUrl", SoapCall.documentUrl(c), "checkoutToLocal", "false", "lastmodified", ""))));
	}
}

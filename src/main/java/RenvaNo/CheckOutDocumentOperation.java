package RenvaNo;

// spsCheckOutDocument: Lists.asmx CheckOutFile of the document at pageUrl; REST CheckOutDocument (inputs as UndoCheckOutAction's):
// POST {Url}/_api/web/GetFileByServerRelativePath(decodedurl='/{RelativeUrl}/{DocumentName}')/CheckOut()
public class CheckOutDocumentOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		if (!StringUtils.startsWith(c.getInput("operationName"), "sps", true)) {
			SharepointRequest r = new SharepointRequest();
			r.send(c, StringUtils.format("{0}/_api/web/GetFileByServerRelativePath(decodedurl='{1}/{2}')/CheckOut()", SharepointAuth.trimSlashes(c.getInput("Url")),
					r.serverPath(c, c.getInput("RelativeUrl")), r.quote(c.getInput("DocumentName"))));
			r.post("POST");
			return;
		}
		SoapCall.success(c, "true".equalsIgnoreCase(SoapCall.text(SoapCall.call(c, "Lists", "CheckOutFile", "pageUrl", SoapCall.documentUrl(c), "checkoutToLocal", "false", "lastmodified", ""))));
	}
}

package RenvaNo;

// spsCheckOutDocument: SharePointFileClient.checkOut of the document (library, remotefile); REST CheckOutDocument (inputs as UndoCheckOutAction's):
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
		SharePointFileClient client = new SharePointFileClient(this);
		client.checkOut(SharePointHelper.openDocument(c, client).filePath);
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

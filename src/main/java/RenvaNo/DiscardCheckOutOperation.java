package RenvaNo;

// spsDiscardCheckOutDocument: SharePointFileClient.undoCheckOut of the document (library, remotefile).
public class DiscardCheckOutOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointFileClient client = new SharePointFileClient(this);
		client.undoCheckOut(SharePointHelper.openDocument(c, client).filePath);
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

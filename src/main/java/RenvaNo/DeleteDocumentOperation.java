package RenvaNo;

// spsDeleteDocument: SharePointFileClient.deleteDocument of the document (library, remotefile); REST DeleteDocument: DeleteFileCommand.
public class DeleteDocumentOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		if (!StringUtils.startsWith(c.getInput("operationName"), "sps", true)) { // REST DeleteDocument: RelativePath, Permanently (UploadDocument's cleanup passes them)
			new DeleteFileCommand().execute(c);
			return;
		}
		SharePointFileClient client = new SharePointFileClient(this);
		client.deleteDocument(SharePointHelper.openDocument(c, client).filePath);
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

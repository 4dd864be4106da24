package RenvaNo;

// spsListVersions: SharePointFileClient.listVersions of the document (library, remotefile), one row per version.
public class ListVersionsOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointFileClient client = new SharePointFileClient(this);
		client.listVersions(SharePointHelper.openDocument(c, client).filePath);
		for (int i = 0; i < client.getVersionCount(); i++) {
			c.setOutput("version", client.getVersionLabel(i));
			c.setOutput("url", client.getVersionUrl(i));
			c.setOutput("created", client.getVersionCreated(i));
			c.setOutput("createdBy", client.getVersionCreatedBy(i));
			c.setOutput("size", String.valueOf(client.getVersionSize(i)));
			c.setOutput("comments", client.getVersionComments(i));
			c.commitRow();
		}
	}
}

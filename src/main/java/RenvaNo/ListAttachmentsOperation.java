package RenvaNo;

// spsListAttachments: SharePointListRequest.getAttachments of an item (list, itemid), one row (URL) per attachment.
public class ListAttachmentsOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointListRequest request = new SharePointListRequest(this);
		SharePointHelper.configureConnection(c, request);
		request.setListName(c.getInput("list"));
		request.getAttachments(c.getInput("itemid"));
		for (PropertyBag row : request.getRows()) {
			c.setOutput("URL", row.get("Attachment"));
			c.commitRow();
		}
	}
}

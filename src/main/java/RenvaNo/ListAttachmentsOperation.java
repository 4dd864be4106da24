package RenvaNo;

// spsListAttachments: Lists.asmx GetAttachmentCollection of an item, one row (URL) per attachment.
public class ListAttachmentsOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		for (org.w3c.dom.Element a : SoapCall.all(SoapCall.call(c, "Lists", "GetAttachmentCollection", "listName", c.getInput("list"), "listItemID", c.getInput("itemid")), "Attachment")) {
			c.setOutput("URL", SoapCall.text(a));
			c.commitRow();
		}
	}
}

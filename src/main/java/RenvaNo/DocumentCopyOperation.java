package RenvaNo;

// spsCopyDocument: Copy.asmx CopyIntoItemsLocal from SourceFileURL to DestinationFileURL.
public class DocumentCopyOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		org.w3c.dom.Element r = SoapCall.call(c, "Copy", "CopyIntoItemsLocal", "SourceUrl", c.getInput("sourcefileurl"), "DestinationUrls", "<string>" + SoapCall.escape(c.getInput("destinationfileurl")) + "</string>");
		org.w3c.dom.Element res = SoapCall.first(r == null ? null : (org.w3c.dom.Element) r.getParentNode(), "CopyResult");
		SoapCall.success(c, res == null || "Success".equalsIgnoreCase(res.getAttribute("ErrorCode")));
	}
}

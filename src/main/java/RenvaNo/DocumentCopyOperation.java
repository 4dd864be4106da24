package RenvaNo;

// spsCopyDocument: a server-side copy from SourceFileURL to DestinationFileURL, Copy.asmx CopyIntoItemsLocal sent by a SharePointFileClient;
// a CopyResult's error is raised with its message.
public class DocumentCopyOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointFileClient client = new SharePointFileClient(this);
		SharePointHelper.configureConnection(c, client);
		TextBuffer path = new TextBuffer();
		client.beginSoapRequest("CopyIntoItemsLocal", path);
		client.addSoapParam("SourceUrl", c.getInput("sourcefileurl"));
		client.addSoapXmlParam("DestinationUrls", "<string>" + StringUtils.escapeXml(c.getInput("destinationfileurl")) + "</string>");
		client.setParseResponse(true);
		client.callSoap(client.getSiteUrl() + "_vti_bin/Copy.asmx", "/soap:Envelope/soap:Body/CopyIntoItemsLocalResponse/Results/CopyResult");
		for (PropertyBag result : client.getRows())
			if (!"Success".equalsIgnoreCase(result.get("ErrorCode")))
				throw OperationErrorFactory.error(result.get("ErrorMessage"));
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

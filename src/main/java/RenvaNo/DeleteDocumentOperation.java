package RenvaNo;

// spsDeleteDocument: Lists.asmx UpdateListItems Delete of the document (its ID looked up by FileRef when not given); REST DeleteDocument: DeleteFileCommand.
public class DeleteDocumentOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		if (!StringUtils.startsWith(c.getInput("operationName"), "sps", true)) { // REST DeleteDocument: RelativePath, Permanently (UploadDocument's cleanup passes them)
			new DeleteFileCommand().execute(c);
			return;
		}
		String url = SoapCall.documentUrl(c);
		String list = StringUtils.isNullOrEmpty(c.getInput("list")) ? c.getInput("library") : c.getInput("list");
		String id = c.getInput("id");
		if (StringUtils.isNullOrEmpty(id)) {
			String path = url.replaceFirst("^[a-zA-Z]+://[^/]+", "");
			org.w3c.dom.Element row = SoapCall.first(SoapCall.call(c, "Lists", "GetListItems", "listName", list, "query", "<Query><Where><Eq><FieldRef Name=\"FileRef\"/><Value Type=\"Text\">" + SoapCall.escape(path) + "</Value></Eq></Where></Query>", "queryOptions", "<QueryOptions><ViewAttributes Scope=\"Recursive\"/></QueryOptions>"), "row");
			if (row == null)
				throw ErrorFactory2.error("The document [{0}] was not found.", url);
			id = row.getAttribute("ows_ID");
		}
		org.w3c.dom.Element r = SoapCall.call(c, "Lists", "UpdateListItems", "listName", list, "updates", "<Batch OnError=\"Continue\"><Method ID=\"1\" Cmd=\"Delete\"><Field Name=\"ID\">" + SoapCall.escape(id) + "</Field><Field Name=\"FileRef\">" + SoapCall.escape(url) + "</Field></Method></Batch>");
		String code = SoapCall.text(SoapCall.first(r, "ErrorCode"));
		SoapCall.success(c, code == null || code.equals("0x00000000"));
	}
}

package RenvaNo;

import java.io.InputStream;

// AddAttachment: POST {Url}/_api/web/lists/GetByTitle('{ListTitle}')/items({ItemId})/AttachmentFiles/add(FileName='{FileName}')
// with the bytes of InputFilePath (or the stream:content attribute); outputs the new file's fields and Success
public class AddAttachmentOperation extends SharepointRequest implements ServiceHandler, ResultProcessor {
	@Override
	public void execute(RequestContext context) throws ServiceException {
		String path = context.getInput("InputFilePath");
		String name = StringUtils.isNullOrEmpty(context.getInput("FileName")) && path != null ? new java.io.File(path).getName() : context.getInput("FileName");
		if (StringUtils.isNullOrEmpty(name)) // (as SOAP AddAttachment: the name comes from InputFilePath or FileName)
			throw OperationErrorFactory.create("FileName is required when content is not null");
		send(context, StringUtils.format(target(), SharepointAuth.trimSlashes(context.getInput("Url")), encode(context.getInput("ListTitle")), context.getInput("ItemId"), encode(name)));
		client.setBody(content(context, path));
		String response = new SoapClient().execute(client, method());
		JsonResponseParser parser = new JsonResponseParser(context);
		parser.setHandler(this);
		if (parser.parse(StringUtils.isNullOrEmpty(response) ? "{}" : response, "/json/d") == 0)
			complete(context);
	}

	protected String target() {
		return "{0}/_api/web/lists/GetByTitle('{1}')/items({2})/AttachmentFiles/add(FileName='{3}')";
	}

	protected String method() {
		return "POST";
	}

	static byte[] content(RequestContext context, String path) throws ServiceException {
		InputStream in = StringUtils.isNullOrEmpty(path) ? (InputStream) context.getObject("stream:content") : FileStreams.open(context, path, 2);
		if (in == null)
			throw OperationErrorFactory.error("Either InputFilePath or Content is required.");
		try (InputStream s = in) {
			return s.readAllBytes();
		} catch (java.io.IOException e) {
			throw OperationErrorFactory.wrap(e, e.getMessage());
		}
	}

	@Override
	public void complete(RequestContext context) throws ServiceException {
		context.setOutput("Success", "true");
		context.commitRow();
	}
}

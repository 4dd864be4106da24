package RenvaNo;

import java.io.ByteArrayInputStream;

// spsUploadDocument (SOAP schema): puts a local file (input localFile) or base64 content (input content) into a
// library by FrontPage RPC (author.dll "put document", overwrite), with the comment input; output Success.
public class UploadDocumentOperation implements Describable, TransferListener {

	@Override
	public void execute(RequestContext context) throws ServiceException {
		SharePointFileClient client = new SharePointFileClient(this);
		SharePointHelper.configureConnection(context, client);

		String localFile = SharePointHelper.getInputOrDefault("localFile", context, "");
		String content = SharePointHelper.getInputOrDefault("content", context, "");
		String siteURL = context.getInput("siteURL");
		String library = context.getInput("library");
		String filePath = context.getInput("remotefile");

		if (filePath.toLowerCase().startsWith("http://") || filePath.toLowerCase().startsWith("https://"))
			SharePointHelper.validateRemoteFile(siteURL, library, filePath);
		RemoteFileLocation location = SharePointHelper.parseFileLocation(siteURL, library, filePath);
		try {
			if (!StringUtils.isNullOrEmpty(localFile))
				client.setRemoteFile(localFile);
			else if (!StringUtils.isNullOrEmpty(content))
				client.setInputStream(new ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(content)));
			client.config("DocComment=" + SharePointHelper.getInputOrDefault("comment", context, ""));
			client.setSiteUrl(location.siteUrl);
			client.setLibrary(location.library);
			client.putDocument(location.filePath);
			context.setOutput("Success", "true");
		} catch (ServiceException e) {
			SharePointHelper.throwPlatformError(context, e);
			context.setOutput("Success", "false");
		}
		context.commitRow();
	}
}

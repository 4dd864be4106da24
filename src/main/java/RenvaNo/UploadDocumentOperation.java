package RenvaNo;

import java.io.ByteArrayInputStream;

// spsUploadDocument (SOAP schema): puts a local file (input localFile) or base64 content (input content) into a
// library by FrontPage RPC (author.dll "put document", overwrite), with the comment input, or with ChunkSize by SharePointFileUpload; output Success.
public class UploadDocumentOperation implements Describable, TransferListener {

	@Override
	public void execute(RequestContext context) throws ServiceException {
		String localFile = SharePointHelper.getInputOrDefault("localFile", context, "");
		String content = SharePointHelper.getInputOrDefault("content", context, "");
		String chunkSize = context.getInput("chunksize");
		SharePointFileClient client = StringUtils.isNullOrEmpty(chunkSize) ? new SharePointFileClient(this) : new SharePointFileUpload(this);
		RemoteFileLocation location = SharePointHelper.openDocument(context, client);
		try {
			if (client instanceof SharePointFileUpload) { // a large file in chunks of ChunkSize MB (CSOM StartUpload, ContinueUpload, FinishUpload)
				SharePointFileUpload upload = (SharePointFileUpload) client;
				upload.setChunkSizeMb(StringUtils.toInt(chunkSize, 0));
				upload.setFilePath(location.filePath);
				upload.setInputStream(!StringUtils.isNullOrEmpty(localFile) ? new java.io.FileInputStream(localFile) : new ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(content)));
				upload.configure((Command) context);
				context.setOutput("Success", "true");
				context.commitRow();
				return;
			}
			if (!StringUtils.isNullOrEmpty(localFile))
				client.setRemoteFile(localFile);
			else if (!StringUtils.isNullOrEmpty(content))
				client.setInputStream(new ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(content)));
			client.config("DocComment=" + SharePointHelper.getInputOrDefault("comment", context, ""));
			client.putDocument(location.filePath);
			context.setOutput("Success", "true");
		} catch (java.io.IOException e) {
			throw OperationErrorFactory.wrap(e, e.getMessage());
		} catch (ServiceException e) {
			SharePointHelper.throwPlatformError(context, e);
			context.setOutput("Success", "false");
		}
		context.commitRow();
	}
}

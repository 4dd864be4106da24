package RenvaNo;

// DownloadAttachment: GET of the attachment URL (SharePointListRequest.execute), written to LocalFile or returned base64 in Content.
public class DownloadAttachmentOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		String url = c.getInput("url");
		if (StringUtils.isNullOrEmpty(url))
			throw OperationErrorFactory.error("The input {0} is required.", "URL");
		SharePointListRequest request = new SharePointListRequest(this);
		SharePointHelper.configureConnection(c, request);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		request.setOutputStream(out);
		request.execute(url);
		byte[] data = out.toByteArray();
		String local = c.getInput("localfile");
		try {
			if (!StringUtils.isNullOrEmpty(local))
				java.nio.file.Files.write(java.nio.file.Paths.get(local), data);
			else
				c.setOutput("Content", java.util.Base64.getEncoder().encodeToString(data));
		} catch (java.io.IOException e) {
			throw OperationErrorFactory.wrap(e, e.getMessage());
		}
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

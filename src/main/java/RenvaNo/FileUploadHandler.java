/*
 * Uploads a file into a SharePoint folder through the REST API. handle reads the request
 * parameters, resolves the folder under the site's path, and takes the bytes either from
 * InputFilePath or from the "stream:content" object. Without a ChunkSize it sends a single
 * AddUsingPath POST. With a ChunkSize it first creates an empty file, and then ChunkedUploader
 * sends startupload, continueupload and finishupload requests through the inherited client. A 200
 * reply is parsed as JSON with this handler attached, and complete reports the UniqueId.
 */
package RenvaNo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

public class FileUploadHandler extends SharepointRequest implements ServiceHandler, Describable {

	private String urlTemplate = "{0}/_api/web/GetFolderByServerRelativePath(decodedurl='{1}')/Files/AddUsingPath(decodedurl='{2}',overwrite={3})";

	@Override
	public void handle(RequestContext context) throws ServiceException {

		// Single quotes are doubled for the OData string literal before encoding, and then every
		// '+' in the encoded name becomes %20.
		String fileName = StringUtils.replace(StringUtils.encode(StringUtils.replace(context.getParam("FileName"), "'", "''")), "+", "%20");
		String inputFilePath = context.getParam("InputFilePath");
		// A missing Overwrite counts as true, and the value is lowercased for the overwrite
		// literal in the URL.
		String overwrite = StringUtils.toText(StringUtils.toBoolean(context.getParam("Overwrite"), true)).toLowerCase();
		String siteUrl = SharepointAuth.trimSlashes(context.getParam("Url"));
		String folderPath = "/" + SharepointAuth.trimSlashes(context.getParam("RelativeUrl"));
		String slashChar = StringUtils.findSlash(siteUrl, true);
		String libServerRelativeUrl = "/" + SharepointAuth.trimSlashes(StringUtils.replace(siteUrl, slashChar, ""));

		// Both sides get a trailing slash so that "/sites/a" does not match "/sites/ab". For
		// example, site path "/sites/team" with RelativeUrl "Docs" gives "/sites/team/Docs".
		if (!StringUtils.isEmpty(libServerRelativeUrl) && !StringUtils.startsWith(folderPath + "/", StringUtils.replace(libServerRelativeUrl + "/", "//", "/"), true)) { // the site's path or a path in it
			folderPath = libServerRelativeUrl + folderPath;
		}

		folderPath = quote(folderPath);

		int size = 0;
		// ChunkSize is in megabytes. If it is empty, size stays 0 and the file goes up in one
		// request.
		if (!StringUtils.isEmpty(context.getParam("ChunkSize"))) {
			size = StringUtils.toInt(context.getParam("ChunkSize"), 0);
			if (size <= 0 || size > 250) throw ServiceErrors.argumentError("ChunkSize should be between 1 and 250");
		}

		InputStream content = (InputStream) context.getObject("stream:content");
		if (StringUtils.isEmpty(inputFilePath) && content == null) {
			throw ServiceErrors.missingArgument("Either InputFilePath or Content is required.");
		}

		// When both are given, the file at InputFilePath replaces the supplied stream.
		if (!StringUtils.isEmpty(inputFilePath)) {
			((ClientConnection) context.getObject("connection")).logOperation("diskio", "UploadDocument");
			content = FileStreams.open(context, inputFilePath, 2);
		}

		if (size > 0) {
			// An empty file is created first, honouring Overwrite, so that the chunk session
			// targets a file that exists.
			uploadFile(context, siteUrl, folderPath, fileName, new ByteArrayInputStream(new byte[0]), overwrite);
			ChunkedUploader uploader = new ChunkedUploader(this, context, size);
			try {
				uploader.uploadInChunks(siteUrl, folderPath, fileName, content);
			} catch (ServiceException ex) {
				//if the chunked upload fails, delete the file
				deleteFileOnError(context);
				throw ex;
			}
		} else{
			uploadFile(context, siteUrl, folderPath, fileName, content, overwrite);
		}

	}

	public void uploadFile(RequestContext context,String siteUrl, String folderPath, String fileName,InputStream content, String overwrite) throws ServiceException {
		// Fills the template with site, folder, name and overwrite, in that order.
		urlTemplate = StringUtils.format(urlTemplate, new String[] { siteUrl, folderPath, fileName, overwrite });

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The whole content is read into memory before sending.
		byte[] data = StringUtils.readAll(content);
		stream.write(data, 0, data.length);

		// send prepares the inherited client for the URL, and the body is set on it afterwards.
		send(context, urlTemplate);
		client.setBody(stream.toByteArray());
		String result = new SoapClient().execute(client, "POST");

		if (client.getStatusCode() == 200) {
			JsonResponse output = new JsonResponse(context);
			output.setHandler(this);
			output.process(result, "/json/d");
		}
	}

	/**
	 * Builds DeleteFileCommand parameters from the request's own parameters. RelativePath is
	 * RelativeUrl, with a slash added if it lacks one, plus the "fileName" parameter, and the
	 * delete is permanent.
	 */
	private void deleteFileOnError(RequestContext context) throws ServiceException {
		PropertyBag param = context.getProperties();
		StringUtils.fillProperties(context.getParam(), param, false);
		String relativePath = context.getParam("RelativeUrl");
		if (!context.getParam("RelativeUrl").endsWith("/")) {
			relativePath += "/";
		}
		param.put("RelativePath", relativePath + context.getParam("fileName"));
		param.put("Permanently", "true");
		context.execute(new DeleteFileCommand(), param);
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void complete(RequestContext context) throws ServiceException {
		// The Id comes from the UniqueId in the JSON response parsed by uploadFile.
		context.setResult("Id", context.getResponse().getValue("UniqueId"));
		context.setResult("Success", "true");
		context.finish();
	}

	/**
	 * Reads the content in chunks and keeps one chunk back, so the last chunk is known when it is
	 * sent and can close the upload with finishupload.
	 */
	class ChunkedUploader implements ClientTask {
		RequestContext context;
		String uploadId;
		byte[] chunk;
		int chunkBytes;
		FileUploadHandler owner;

		public ChunkedUploader(FileUploadHandler owner, RequestContext context, int chunkMB) {
			this.owner = owner;
			this.context = context;
			// Megabytes to bytes: 10 gives 10485760, and 250 gives 262144000, which still fits in
			// an int.
			this.chunkBytes = chunkMB * 1024 * 1024;
		}

		public void setUploadId(String uploadId) {
			this.uploadId = uploadId;
		}

		public void setChunk(byte[] chunk) {this.chunk = chunk;}

		public void uploadInChunks(String siteUrl, String folderPath, String fileName, InputStream content) throws ServiceException {
			String url = buildFileUrl(siteUrl, folderPath, fileName);
			// A fixed id is used when the connection has an HTTPTestFile value, so that requests
			// are repeatable.
			String uploadId = ((!StringUtils.isEmpty(((ClientConnection) context.getObject("connection")).getValue("HTTPTestFile")))) ? "offline-test-guid" : StringUtils.newGuid();

			long bytesOffset = 0;
			boolean isFirstChunkToUpload = true;

			byte[] fileVal = new byte[chunkBytes];
			byte[] bufferVal = null;
			int bytesRead, bufferBytes = 0;

			// A buffered chunk is sent as start or continue only after another read shows that
			// more data follows.
			while ((bytesRead = StringUtils.read(content, fileVal)) > 0) {
				if (bufferVal == null) {
					bufferVal = new byte[bytesRead];
					System.arraycopy(fileVal, 0, bufferVal, 0, bytesRead);
					fileVal = new byte[bytesRead];
					bufferBytes = bytesRead;
				} else {
					uploadChunk(bufferVal, url, uploadId, bytesOffset, isFirstChunkToUpload, false);
					// The offset grows by the bytes already sent and becomes the fileOffset of the
					// next request.
					bytesOffset += bufferBytes;
					isFirstChunkToUpload = false;
					bufferVal = new byte[bytesRead];
					System.arraycopy(fileVal, 0, bufferVal, 0, bytesRead);
					fileVal = new byte[chunkBytes];
					bufferBytes = bytesRead;
				}
			}

			//handle final chunk
			if (bufferVal != null) {
				// A single chunk is split in two. With 5 bytes, 2 go with startupload at offset 0
				// and 3 go with finishupload at offset 2.
				if (isFirstChunkToUpload) {
					//the only chunk, split into 2 chunks so that both a start and a finish request are sent
					int halfBytes = bufferBytes/2;
					byte[] firstHalf = new byte[halfBytes];
					byte[] secondHalf = new byte[bufferBytes - halfBytes];
					System.arraycopy(bufferVal,0, firstHalf, 0, halfBytes);
					System.arraycopy(bufferVal, halfBytes, secondHalf, 0,secondHalf.length);
					uploadChunk(firstHalf, url, uploadId, 0, true, false);
					uploadChunk(secondHalf, url, uploadId, halfBytes, false, true);
				} else {
					// isFirstChunkToUpload is false here, so this request is finishupload.
					uploadChunk(bufferVal, url, uploadId, bytesOffset, isFirstChunkToUpload, true);
				}
			}
		}

		/**
		 * The full chunk URL is stored in the uploadId field and read back by execute when
		 * sendRequest runs this task.
		 */
		public void uploadChunk(byte[] chunk, String url, String uploadId, long bytesOffset, Boolean isFirstChunk, Boolean closeFile) throws ServiceException {
			url = this.buildChunkUrl(url, uploadId, bytesOffset, isFirstChunk, closeFile);
			this.setUploadId(url);
			this.setChunk(chunk);
			sendRequest();
		}

		private String buildFileUrl(String siteUrl, String folderPath, String fileName) {
			if (StringUtils.endsWith(siteUrl, "/", false)) {
				siteUrl = siteUrl.substring(0, siteUrl.length()-1);
			}
			if (!StringUtils.endsWith(folderPath, "/", false)) {
				folderPath = folderPath + "/";
			}
			return siteUrl + "/_api/web/getfilebyserverrelativeurl('" + folderPath + fileName + "')";
		}

		private String buildChunkUrl(String prefix, String guid, long bytesOffset, boolean isFirstChunk, boolean closeFile) {
			// isFirstChunk takes precedence over closeFile. startupload carries no offset.
			if (isFirstChunk) {
				return prefix + "/startupload(uploadId=guid'" + guid + "')" ;
			} else if(closeFile) {
				return prefix + "/finishupload(uploadId=guid'" + guid + "',fileOffset=" + bytesOffset + ")" ;
			} else {
				return prefix + "/continueupload(uploadId=guid'" + guid + "',fileOffset=" + bytesOffset + ")" ;
			}
		}

		private void sendRequest() throws ServiceException {
			ClientConnection cl = (ClientConnection) this.context.getObject("connection");
			QueryExecutor exec = new QueryExecutor(cl, this);
			exec.run(true);
		}

		@Override
		public void execute() throws Exception {
			// The owner's shared client is reused for every chunk, with the URL set first and then
			// the chunk as the body.
			owner.send(this.context, this.uploadId);
			owner.client.setBody(this.chunk);
			new SoapClient().execute(owner.client, "POST");
		}

		@Override
		public List<PropertyBag> getParameters() throws Exception {
			return null;
		}

	}

}

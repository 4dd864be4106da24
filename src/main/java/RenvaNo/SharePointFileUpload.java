/*
 * Uploads one file to a SharePoint document library in chunks. configure stores the connection and
 * site name and immediately calls uploadFile, which reads the input stream chunk by chunk. For
 * each chunk it refreshes the request digest header, builds a multipart XOP body holding a
 * stage-specific XML request plus the raw bytes, and runs it through QueryExecutor. The first
 * request creates the file and starts the upload, middle ones continue at the running byte offset,
 * and a short or empty read finishes it. processFirstRequest sets the POST target and checks the
 * JSON reply for ErrorInfo.
 */
package RenvaNo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

public class SharePointFileUpload extends SharePointFileClient implements ClientTask {

    /**
     * Chunk length in bytes, set only through setChunkSizeMb; the read buffer has this length, and
     * any read shorter than it marks the last chunk.
     */
    private int                     chunkSize;
    /**
     * Both fileName and folderPath are already XML-escaped by setFilePath and are written straight
     * into the request paths; folderPath stays unset when the path has no slash.
     */
    private String                  fileName;
    private String                  folderPath;
    private String                  siteUrl;

    public ClientConnection         connection;

    public SharePointFileUpload(Object connection) {
        super(connection);
    }

    /**
     * Starts the upload at once, so setChunkSizeMb and setFilePath must already have been called.
     */
    public void configure(Command command) throws ProtocolException {
        this.connection = (ClientConnection) command.getObject("connection");
        this.siteUrl = SharePointHelper.getSiteNameFromUrl(command.getString("siteUrl"));
        uploadFile();
    }

    public void uploadFile() throws ProtocolException {

        byte[] buffer = new byte[this.chunkSize];
        long offset = 0L;
        boolean isFirst = true;
        boolean isFinal = false;
        boolean isDone = false;
        InputStream fileStream = this.getInputStream();

        // Content-ID numbers for the XML part and the binary part; the binary number is also the
        // cid the XML's Include points at. Both advance after StartUpload and ContinueUpload so
        // each request uses new ids.
        int fileContentId = 10000;
        int xmlContentId = fileContentId + 100000;

        // One GUID names the whole upload session and is sent with every stage.
        String fileUid = StringUtils.newGuid();
        int bytesRead;
        // A read happens on every pass, and the loop ends only once a read yields no bytes and
        // FinishUpload has been sent. Example, 4 MB chunks and a 10 MB file: Start at offset 0,
        // Continue at 4 MB, the 2 MB read sends Finish at 8 MB, then the empty read ends it. A
        // file that fits in one chunk sends its data with Start, then Finish with an empty binary
        // part.
        while ((bytesRead = StringUtils.read(fileStream, buffer)) > 0 || !isDone) {

            // Each chunk is a separate request, so settings are cleared and the digest headers
            // added again before the body is built.
            super.resetRequest();
            addRequestHeaders(this.requestSettings);

            // a short read marks the last chunk
            if (bytesRead < this.chunkSize) {
                isFinal = true;
            }

            // The first chunk always goes out as StartUpload even when short; isFinal then stays
            // set and the next pass sends FinishUpload.
            if (isFirst) {
                sendChunk(buffer, fileContentId, fileUid, offset, xmlContentId, bytesRead, UploadStage.StartUpload);
                isFirst = false;
                fileContentId++;
                xmlContentId++;
            } else if (isFinal) {
                sendChunk(buffer, fileContentId, fileUid, offset, xmlContentId, bytesRead, UploadStage.FinishUpload);
                isFinal = false;
                isDone = true;
            } else {
                sendChunk(buffer, fileContentId, fileUid, offset, xmlContentId, bytesRead, UploadStage.ContinueUpload);
                fileContentId++;
                xmlContentId++;
            }

            // Offset counts bytes already sent, which is where the next stage's chunk begins.
            offset += (long) bytesRead;
            executeQuery();

            // sendChunk may wrap this array directly in a ByteArrayInputStream, so a fresh buffer
            // keeps the next read from writing into the previous body.
            buffer = new byte[this.chunkSize];
        }

    }

    private void executeQuery() throws ProtocolException {
        QueryExecutor executor = new QueryExecutor(this.connection, this);
        executor.execute(true);
    }

    /**
     * Request setup has to come before the superclass processing; the response text is checked
     * afterwards so a reported server error raises an exception.
     */
    @Override
    public void processFirstRequest() throws Exception {
        initializeRequest();
        super.processFirstRequest();
        checkErrors(getResponseText());
    }

    /**
     * Returns null, so this task supplies no follow-up requests.
     */
    @Override
    public List<Request> getNextRequests() throws Exception {
        return null;
    }

    /**
     * Errors arrive as ErrorInfo in the first element of the JSON array; ErrorTypeName and
     * ErrorMessage form the exception text. Example: type T and message m give "T: m", message
     * alone gives ": m", type alone gives "T"; neither means no exception.
     */
    protected void checkErrors(String result) throws ProtocolException {
        JsonReader errorResponse = new JsonReader();
        errorResponse.setOptions("StringProcessingOptions=1");
        errorResponse.load(result);
        if (errorResponse.hasPath("$.[0].ErrorInfo")) {
            errorResponse.select("$.[0].ErrorInfo");
            if (errorResponse.count() > 0) {
                String message = "";
                String errorType = "";
                for (int i = 0; i < errorResponse.count(); i++) {
                    if (StringUtils.isEqual("ErrorMessage", errorResponse.getKey(i))) {
                        message = errorResponse.getValue(i);
                    } else if(StringUtils.isEqual("ErrorTypeName", errorResponse.getKey(i))) {
                        errorType = errorResponse.getValue(i);
                    }
                }
                if (!(StringUtils.isEmpty(message) && StringUtils.isEmpty(errorType))) {
                    errorType = StringUtils.isEmpty(errorType) ? "" : errorType;
                    message = StringUtils.isEmpty(message) ? "" : ": " + message;
                    throw ErrorBuilder.create(errorType + message);
                }
            }
        }
    }

    /**
     * Retries are off and the request is always a POST; the target is webUrl when set, otherwise
     * baseUrl plus _vti_bin/client.svc/ProcessQuery.
     */
    private void initializeRequest() throws ProtocolException {
        setRequestMode(1);
        setUserName(getUserName());
        setPassword(getPassword());
        setRetryCount(0);
        resolveWebUrl();
        resolveBaseUrl();
        setPostRequest(true);

        if (webUrl.length() > 0) {
            setRequestUrl(webUrl.build());
            setResponseType(2);
        } else {
            QueryBuilder sb = new QueryBuilder();
            sb.setBase(baseUrl.build());
            sb.appendPath("_vti_bin/client.svc/ProcessQuery");
            setRequestUrl(sb.build());
            setResponseType(2);
        }
    }

    /*
     * digest needs to be added. It's a connection level setting, so we put it on the connection and it survives for future requests.
     */
    void addRequestHeaders(ConnectionSettings settings) throws ProtocolException {
        // The digest and its expiry live in the connection's headers, so one fetched digest is
        // reused by later chunks and requests.
        HttpHeaders headers = this.connection.getHeaders();
        String digest = (String) ConnectionParser.get(headers, "X-Request-Digest");
        long digestTime = StringUtils.parseLong((String) ConnectionParser.get(headers, "X-Request-Digest-Expire-Time"), 0L);
        // A missing or unparsable expiry parses to 0 and always counts as expired; otherwise only
        // a stored time over 1800 seconds before now does. Example: stored 1000, now 3000 gives
        // 1000 < 1200, so a new digest is fetched.
        boolean hasExpired = digestTime < DateUtils.now().getEpochSeconds() - 1800L;

        // get current digest
        if (StringUtils.isEmpty(digest) || hasExpired) {

            resolveWebUrl();
            resolveBaseUrl();

            // do SOAP request
            if (webUrl.length() > 0) {
                // The same settings object is pointed at sites.asmx under webUrl when set, else
                // under baseUrl, for the SOAP digest call.
                settings.setUrl(webUrl.build() + "_vti_bin/sites.asmx");
            } else {
                settings.setUrl(baseUrl.build() + "_vti_bin/sites.asmx");
            }
            SoapRequest soapSettings = new SoapRequest(settings);

            soapSettings.setBody("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" + "  <soap:Body>\n" + " <GetUpdatedFormDigestInformation xmlns=\"http://schemas.microsoft.com/sharepoint/soap/\" />\n" + "  </soap:Body>\n" + "</soap:Envelope>");
            SoapClient client = new SoapClient();
            String resultString = client.send(soapSettings);

            XmlResponse soapResponse = new XmlResponse();
            soapResponse.load(resultString);
            // When the reply lacks DigestValue, the cached values stay as they were and the
            // previous, possibly empty, digest is still sent.
            if (soapResponse.hasNode("/soap:Envelope/soap:Body/GetUpdatedFormDigestInformationResponse/GetUpdatedFormDigestInformationResult/DigestValue")) {
                soapResponse.selectNode("/soap:Envelope/soap:Body/GetUpdatedFormDigestInformationResponse/GetUpdatedFormDigestInformationResult/DigestValue");
                digest = soapResponse.getText();
                ConnectionParser.set(headers, "X-Request-Digest", digest);
                // Expiry is parsed from the text after the first comma; with no comma indexOf
                // gives -1 and the whole digest is parsed.
                String dateString = digest.substring(digest.indexOf(",") + 1);
                ConnectionParser.set(headers, "X-Request-Digest-Expire-Time", StringUtils.valueOf(DateUtils.parse(dateString).getEpochSeconds()));
            }

        }

        settings.addHeader("X-RequestDigest", digest);
        settings.addHeader("X-RequestForceAuthentication", "true");
        settings.addHeader("X-FORMS_BASED_AUTH_ACCEPTED", "f");
        settings.addHeader("Expect", "100-continue");

    }

    /**
     * The body is three streams: a head with the XML part and the binary part's headers, the chunk
     * bytes, and a tail ending in the closing boundary, so chunk bytes are never turned into a
     * string.
     */
    private void sendChunk(byte[] bytes, int fileContentId, String id, long offset, int xmlContentId, int bytesRead, UploadStage uploadStage) throws ProtocolException {

        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        InputStream[] streams = new InputStream[3];
        String xml;
        byte[] fileBytes = new byte[0];
        String boundary = "####CData.IHttpService.Boundary.CData.IHttpService####";
        // The start parameter names the XML part's Content-ID, so that part is read first.
        requestSettings.setContentType("multipart/related;type=\"application/xop+xml\";boundary=\"" + boundary + "\";start=\"<http://sharepoint.microsoft.com/client/" + fileContentId + ">\";start-info=\"application/xml\"");
        xml = buildUploadXml(id, uploadStage, offset, xmlContentId);
        sb1.append("--" + boundary);
        sb1.append("\r\n" + "Content-ID" + ": " + "<http://sharepoint.microsoft.com/client/" + fileContentId + ">");
        sb1.append("\r\n" + "Content-Transfer-Encoding" + ": " + "8bit");
        sb1.append("\r\n" + "Content-Type" + ": " + "application/xop+xml;charset=utf-8;type=\"application/xml\"");
        // Content-Length is the XML's byte count in StringUtils.DEFAULT_CHARSET, not its character
        // count.
        sb1.append("\r\n" + "Content-Length" + ": " + StringUtils.getBytes(xml, StringUtils.DEFAULT_CHARSET).length + "\r\n\r\n");
        sb1.append(xml);

        sb1.append("\r\n--" + boundary);
        sb1.append("\r\n" + "Content-ID" + ": " + "<http://sharepoint.microsoft.com/" + xmlContentId + ">");
        sb1.append("\r\n" + "Content-Transfer-Encoding" + ": " + "binary");
        sb1.append("\r\n" + "Content-Type" + ": " + "application/octet-stream");
        // A read of zero or fewer bytes declares an empty binary part.
        sb1.append("\r\n" + "Content-Length" + ": " + (bytesRead > 0 ? bytesRead : 0) + "\r\n\r\n");

        // A partly filled buffer is trimmed so the stream length matches Content-Length; example:
        // a 4 MB buffer with a 1 MB read sends only that 1 MB prefix. A full buffer is sent as is.
        if (bytes.length > bytesRead && bytesRead > 0) {
            fileBytes = copyPrefix(bytes, bytesRead);
        }

        ByteArrayInputStream fileStream = new ByteArrayInputStream(bytesRead > 0 ? (fileBytes.length > 0 ? fileBytes : bytes) : new byte[0]);

        // Only StartUpload carries an extra empty part with id 5000, which AddUsingPath in its XML
        // uses as the new file's initial content.
        if (uploadStage == UploadStage.StartUpload) {
            sb2.append("\r\n--" + boundary);
            sb2.append("\r\n" + "Content-ID" + ": " + "<http://sharepoint.microsoft.com/5000>");
            sb2.append("\r\n" + "Content-Transfer-Encoding" + ": " + "binary");
            sb2.append("\r\n" + "Content-Type" + ": " + "application/octet-stream");
            sb2.append("\r\n" + "Content-Length" + ": " + 0 + "\r\n\r\n");
        }

        sb2.append("\r\n--" + boundary + "--");

        streams[0] = new ByteArrayInputStream(StringUtils.getBytes(sb1.toString(), StringUtils.DEFAULT_CHARSET));
        streams[1] = fileStream;
        streams[2] = new ByteArrayInputStream(StringUtils.getBytes(sb2.toString(), StringUtils.DEFAULT_CHARSET));

        requestSettings.setBody(new ConcatenatedStream(streams));

    }

    private byte[] copyPrefix(byte[] source, int length) {
        byte[] result = new byte[length];
        System.arraycopy(source, 0, result, 0, length);
        return result;
    }

    /**
     * fileId is the binary part's Content-ID number that each Include element references; an
     * unknown stage yields an empty string.
     */
    private String buildUploadXml(String fileGuid, UploadStage uploadStage, long offset, int fileId) throws ProtocolException {

        StringBuilder sb = new StringBuilder();
        // Only the library name is escaped here, because fileName and folderPath were escaped in
        // setFilePath.
        String defaultlib = escapeXml(getDocumentLibrary());
        switch (uploadStage) {
            case StartUpload:
                sb.append("<Request AddExpandoFieldTypeSuffix=\"true\" SchemaVersion=\"15.0.0.0\" LibraryVersion=\"16.0.0.0\" xmlns=\"http://schemas.microsoft.com/sharepoint/clientquery/2009\">");
                sb.append("<Actions>");
                sb.append("<ObjectPath Id=\"2\" ObjectPathId=\"1\"/>");
                sb.append("<ObjectPath Id=\"4\" ObjectPathId=\"3\"/>");
                sb.append("<ObjectPath Id=\"6\" ObjectPathId=\"5\"/>");
                sb.append("<ObjectIdentityQuery Id=\"7\" ObjectPathId=\"5\"/>");
                sb.append("<ObjectPath Id=\"9\" ObjectPathId=\"8\"/>");
                sb.append("<ObjectPath Id=\"11\" ObjectPathId=\"10\"/>");
                // StartUpload is invoked on the file that AddUsingPath (path 10) creates with
                // Overwrite true.
                sb.append("<Method Name=\"StartUpload\" Id=\"13\" ObjectPathId=\"10\">");
                sb.append("<Parameters>");
                sb.append("<Parameter Type=\"Guid\">{").append(fileGuid).append("}</Parameter>");
                sb.append("<Parameter Type=\"Binary\">");
                sb.append("<Include href=\"cid:http://sharepoint.microsoft.com/").append(fileId).append("\"/>");
                sb.append("</Parameter>");
                sb.append("</Parameters>");
                sb.append("</Method>");
                sb.append("</Actions>");
                sb.append("<ObjectPaths>");
                sb.append("<StaticProperty Id=\"1\" TypeId=\"{3747adcd-a3c3-41b9-bfab-4a64dd2f1e0a}\" Name=\"Current\"/>");
                sb.append("<Property Id=\"3\" ParentId=\"1\" Name=\"Web\"/>");
                sb.append("<Method Id=\"5\" ParentId=\"3\" Name=\"GetFolderByServerRelativeUrl\">");
                sb.append("<Parameters>");
                // Folder of the new file, e.g. site "s", library "Docs", folder "a" gives
                // "/s/Docs/a"; with no folder it ends in "Docs/".
                sb.append("<Parameter Type=\"String\">/");
                if (!StringUtils.isEmpty(this.siteUrl)) {
                    sb.append(this.siteUrl).append("/");
                }
                sb.append(defaultlib).append("/");
                if (!StringUtils.isEmpty(this.folderPath)) {
                    sb.append(this.folderPath);
                }
                sb.append("</Parameter>");
                sb.append("</Parameters>");
                sb.append("</Method>");
                sb.append("<Property Id=\"8\" ParentId=\"5\" Name=\"Files\"/>");
                sb.append("<Method Id=\"10\" ParentId=\"8\" Name=\"AddUsingPath\">");
                sb.append("<Parameters>");
                sb.append("<Parameter TypeId=\"{a265a356-274b-4e6c-b0ef-bbc22bd0969a}\">");
                sb.append("<Property Name=\"DecodedUrl\" Type=\"String\">").append(this.fileName).append("</Property>");
                sb.append("</Parameter>");
                sb.append("<Parameter TypeId=\"{19eccee3-91d5-4335-9afc-cd7fe47e5493}\">");
                sb.append("<Property Name=\"Overwrite\" Type=\"Boolean\">true</Property>");
                sb.append("</Parameter>");
                sb.append("<Parameter Type=\"Binary\">");
                sb.append("<Include href=\"cid:http://sharepoint.microsoft.com/5000\"/>");
                sb.append("</Parameter>");
                sb.append("</Parameters>");
                sb.append("</Method>");
                sb.append("</ObjectPaths>");
                sb.append("</Request>");
                break;

            case ContinueUpload:
                sb.append("<Request AddExpandoFieldTypeSuffix=\"true\" SchemaVersion=\"15.0.0.0\" LibraryVersion=\"16.0.0.0\" xmlns=\"http://schemas.microsoft.com/sharepoint/clientquery/2009\">");
                sb.append("<Actions>");
                sb.append("<ObjectPath Id=\"17\" ObjectPathId=\"16\" />");
                sb.append("<ObjectIdentityQuery Id=\"18\" ObjectPathId=\"16\"/>");
                sb.append("<Method Name=\"ContinueUpload\" Id=\"19\" ObjectPathId=\"16\">");
                sb.append("<Parameters>");
                sb.append("<Parameter Type=\"Guid\">{").append(fileGuid).append("}</Parameter>");
                // Offset is the count of bytes sent by earlier chunks, e.g. 4194304 for the second
                // 4 MB chunk.
                sb.append("<Parameter Type=\"Int64\">").append(offset).append("</Parameter>");
                sb.append("<Parameter Type=\"Binary\">");
                sb.append("<Include href=\"cid:http://sharepoint.microsoft.com/").append(fileId).append("\" />");
                sb.append("</Parameter>");
                sb.append("</Parameters>");
                sb.append("</Method>");
                sb.append("</Actions>");
                sb.append("<ObjectPaths>");
                // Continue and Finish find the file by its full path, e.g. "/s/Docs/a/f.txt", and
                // define the Web and Current paths again under the same ids.
                sb.append("<Method Id=\"16\" ParentId=\"3\" Name=\"GetFileByServerRelativeUrl\">");
                sb.append("<Parameters>");
                sb.append("<Parameter Type=\"String\">/");
                if (!StringUtils.isEmpty(this.siteUrl)) {
                    sb.append(this.siteUrl).append("/");
                }
                sb.append(defaultlib).append("/");
                if (!StringUtils.isEmpty(this.folderPath)) {
                    sb.append(this.folderPath).append("/");
                }
                sb.append(this.fileName).append("</Parameter>");
                sb.append("</Parameters>");
                sb.append("</Method>");
                sb.append("<Property Id=\"3\" ParentId=\"1\" Name=\"Web\" />");
                sb.append("<StaticProperty Id=\"1\" TypeId=\"{3747adcd-a3c3-41b9-bfab-4a64dd2f1e0a}\" Name=\"Current\" />");
                sb.append("</ObjectPaths>");
                sb.append("</Request>");
                break;
            case FinishUpload:
                sb.append("<Request AddExpandoFieldTypeSuffix=\"true\" SchemaVersion=\"15.0.0.0\" LibraryVersion=\"16.0.0.0\" xmlns=\"http://schemas.microsoft.com/sharepoint/clientquery/2009\">");
                sb.append("<Actions>");
                sb.append("<ObjectPath Id=\"21\" ObjectPathId=\"20\" />");
                sb.append("<ObjectIdentityQuery Id=\"22\" ObjectPathId=\"20\"/>");
                sb.append("<ObjectPath Id=\"24\" ObjectPathId=\"23\" />");
                sb.append("</Actions>");
                sb.append("<ObjectPaths>");
                sb.append("<Method Id=\"20\" ParentId=\"3\" Name=\"GetFileByServerRelativeUrl\">");
                sb.append("<Parameters>");
                sb.append("<Parameter Type=\"String\">/");
                if (!StringUtils.isEmpty(this.siteUrl)) {
                    sb.append(this.siteUrl).append("/");
                }
                sb.append(defaultlib).append("/");
                if (!StringUtils.isEmpty(this.folderPath)) {
                    sb.append(this.folderPath).append("/");
                }
                sb.append(this.fileName).append("</Parameter>");
                sb.append("</Parameters>");
                sb.append("</Method>");
                sb.append("<Method Id=\"23\" ParentId=\"20\" Name=\"FinishUpload\">");
                sb.append("<Parameters>");
                sb.append("<Parameter Type=\"Guid\">{").append(fileGuid).append("}</Parameter>");
                sb.append("<Parameter Type=\"Int64\">").append(offset).append("</Parameter>");
                sb.append("<Parameter Type=\"Binary\">");
                sb.append("<Include href=\"cid:http://sharepoint.microsoft.com/").append(fileId).append("\" />");
                sb.append("</Parameter>");
                sb.append("</Parameters>");
                sb.append("</Method>");
                sb.append("<Property Id=\"3\" ParentId=\"1\" Name=\"Web\" />");
                sb.append("<StaticProperty Id=\"1\" TypeId=\"{3747adcd-a3c3-41b9-bfab-4a64dd2f1e0a}\" Name=\"Current\" />");
                sb.append("</ObjectPaths>");
                sb.append("</Request>");
                break;
            default:
                break;
        }
        return sb.toString();
    }

    public void setChunkSizeMb(int chunkSizeMb) {
        // Example: 4 gives 4194304 bytes; values of 2048 or more exceed int range and wrap.
        this.chunkSize = chunkSizeMb * 1024 * 1024;
    }

    public void setFilePath(String filePath) {
        // Splits at the last slash: "a/b/f.txt" gives folder "a/b" and file "f.txt"; without a
        // slash folderPath keeps its previous value.
        if (StringUtils.contains(filePath, "/", true)) {
            this.fileName = escapeXml(filePath.substring(filePath.lastIndexOf("/") + 1));
            this.folderPath = escapeXml(filePath.substring(0, filePath.lastIndexOf("/")));
        }
        else {
            this.fileName = escapeXml(filePath);
        }
    }

    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added by later replacements are not
        // escaped again; e.g. "a<b" becomes "a&lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

}

/*
 * Connects a REST component to the Box API. Request options and per-operation state live in
 * fields, and handleProperty reads and writes them by name. Every request goes through
 * sendHttpRequest, which adds an authorization header from the OAuth helper when no explicit one
 * is set, rebuilds the query string, transmits, and then runs finishRequest. reset restores the
 * defaults and runs from both the constructor and resetComponent. uploadFile opens an upload
 * session, keeps the part size and part URL, sends the data part by part through uploadFragment,
 * then lists the parts and commits them. Error responses are parsed as JSON and thrown as
 * CryptoException codes.
 */
package RenvaNo;

import java.util.Vector;

public class BoxConnector extends RestComponent implements TransferListener {
    /**
     * Cleared by reset; its base offset is what a get of AccountMaxFileSize returns.
     */
    private SessionState4 sessionState;
    private Vector batchItems;
    private Vector defaultParams;
    private Vector resources;
    /**
     * Holds the text passed to setAuthorization, not a body. getAuthorization returns it, and
     * sendHttpRequest fetches an OAuth header only while it is empty.
     */
    private ByteBuffer bodyBuilder;
    /**
     * Kept in 0..2 by setCreateLinkAccess and reset to 0.
     */
    private int createLinkAccess;
    private boolean createLinkAllowDownloads;
    private ByteBuffer createLinkExpiration;
    private ByteBuffer createLinkPassword;
    private ByteBuffer defaultAccountFields;
    private ByteBuffer defaultResourceFields;
    private int pendingCount;
    private boolean hashSimpleUploads;
    /**
     * -1 means unset; otherwise 1..1000, enforced by setMaxResults.
     */
    private int maxResults;
    /**
     * -1 means unset; otherwise 1..200, enforced by setMaxSearchResults.
     */
    private int maxSearchResults;
    private ByteBuffer metadataUpdateOrder;
    /**
     * Shared scratch state handed to computeHash on every SHA-1 computation, for parts and for
     * whole files alike.
     */
    private DataBuffer sha1Buffer;
    private ByteBuffer scratchBuffer;
    /**
     * Part-upload endpoint taken from the upload session response; uploadFragment sends each part
     * here.
     */
    private ByteBuffer uploadUrl;
    private ByteBuffer retryAfter;
    private ByteBuffer pendingBody;
    private int thumbnailFormat;
    private int thumbnailSize;
    private ByteBuffer clientCreatedTime;
    private ByteBuffer clientModifiedTime;
    private ByteBuffer uploadExpDate;
    private ByteBuffer versionId;
    private ByteBuffer extraBuffer;
    /**
     * Set only when the constructor's first argument implements TransferListener; while it is
     * null, progress reports go nowhere.
     */
    private TransferListener listener;
    private MimeMessage httpClient;
    private OAuthHelper oauthHandler;
    /**
     * While true, sendHttpRequest sends with an empty content type and restores the saved type
     * afterwards; finishRequest clears it unless keepState is set.
     */
    private boolean headerPending;
    /**
     * True while a part is being sent, so appendQueryParams leaves out the default parameters;
     * finishRequest clears it.
     */
    private boolean rangeUpload;
    private int chunkIndex;
    /**
     * While true, finishRequest keeps headerPending and rangeUpload and skips the base class's
     * request finish, so these flags carry over into the next request.
     */
    private boolean keepState;
    private ByteBuffer uploadTempFile;
    private boolean allowEmptyUpload;

    /**
     * Creates the buffers and collections, wires the HTTP client and the OAuth helper with the
     * authorize and token endpoints in mode 3, and only then calls reset. reset must come last
     * because it dereferences httpClient, sessionState and every buffer.
     */
    public BoxConnector(Object obj, Object configuration) {
        super(obj, configuration);
        this.sessionState = new SessionState4();
        this.batchItems = new Vector();
        this.defaultParams = new Vector();
        this.resources = new Vector();
        this.bodyBuilder = new ByteBuffer();
        this.createLinkExpiration = new ByteBuffer();
        this.createLinkPassword = new ByteBuffer();
        this.defaultAccountFields = new ByteBuffer();
        this.defaultResourceFields = new ByteBuffer();
        this.metadataUpdateOrder = new ByteBuffer();
        this.sha1Buffer = new DataBuffer();
        this.scratchBuffer = new ByteBuffer();
        this.uploadUrl = new ByteBuffer();
        this.retryAfter = new ByteBuffer();
        this.pendingBody = new ByteBuffer();
        this.clientCreatedTime = new ByteBuffer();
        this.clientModifiedTime = new ByteBuffer();
        this.uploadExpDate = new ByteBuffer();
        this.versionId = new ByteBuffer();
        this.extraBuffer = new ByteBuffer();
        this.listener = null;
        this.uploadTempFile = new ByteBuffer();
        // Any other kind of owner simply gets no progress callbacks from onTransfer.
        if (obj instanceof TransferListener) {
            this.listener = (TransferListener) obj;
        }
        this.httpClient = new MimeMessage(obj, configuration);
        this.oauthHandler = new OAuthHelper(null, configuration, this);
        this.oauthHandler.configure("https://app.box.com/api/oauth2/authorize", "https://api.box.com/oauth2/token", "");
        this.oauthHandler.getOptions().setMode(3);
        reset();
    }

    /**
     * Restores every option to its default: -1 marks fragmentSize, chunkIndex and both result
     * limits as unset, the content type goes back to JSON with data format 1, and the two default
     * field lists are refilled with fixed comma-separated names. Buffers, collections, the session
     * state and the HTTP client are all cleared.
     */
    private void reset() {
        this.createLinkAccess = 0;
        this.createLinkAllowDownloads = true;
        this.pendingCount = 0;
        this.fragmentSize = -1;
        this.hashSimpleUploads = false;
        this.headerPending = false;
        this.rangeUpload = false;
        this.chunkIndex = -1;
        this.maxResults = -1;
        this.maxSearchResults = -1;
        this.keepState = false;
        this.allowEmptyUpload = false;
        this.thumbnailFormat = 0;
        this.thumbnailSize = 0;
        setContentType("application/json");
        setDataFormat(1);
        this.sessionState.reset();
        this.createLinkExpiration.clear();
        this.createLinkPassword.clear();
        this.defaultAccountFields.setText("address,created_at,enterprise,id,login,max_upload_size,modified_at,my_tags,name,phone,role,space_amount,space_used,status,type");
        this.defaultResourceFields.setText("content_created_at,content_modified_at,created_at,created_by,description,etag,expires_at,file_version,id,item_status,modified_at,modified_by,name,owned_by,parent,purged_at,sha1,shared_link,size,sync_state,tags,trashed_at,type");
        this.batchItems.clear();
        this.metadataUpdateOrder.clear();
        this.httpClient.reset();
        this.defaultParams.clear();
        this.resources.clear();
        this.sha1Buffer.clear();
        this.scratchBuffer.clear();
        this.uploadUrl.clear();
        this.retryAfter.clear();
        this.pendingBody.clear();
        this.uploadTempFile.clear();
        this.clientCreatedTime.clear();
        this.clientModifiedTime.clear();
        this.uploadExpDate.clear();
        this.versionId.clear();
        this.extraBuffer.clear();
        this.bodyBuilder.clear();
        // When OAuth is enabled, the endpoints and mode are set back to the same values the
        // constructor used.
        if (this.oauthEnabled) {
            this.oauthHandler.configure("https://app.box.com/api/oauth2/authorize", "https://api.box.com/oauth2/token", "");
            this.oauthHandler.getOptions().setMode(3);
        }
    }

    @Override
    public void setAuthorization(String str) {
        this.bodyBuilder.setText(str);
        super.setAuthorization(str);
    }

    @Override
    public String getAuthorization() {
        return this.bodyBuilder.getText();
    }

    public int getCreateLinkAccess() {
        return this.createLinkAccess;
    }

    /**
     * Accepts only 0, 1 or 2; for example 3 or -1 throws error 202 and leaves the current value as
     * it was.
     */
    public void setCreateLinkAccess(int i) {
        if (i < 0 || i > 2) {
            throw new CryptoException(202, "CreateLinkAccess must be set to 0, 1, or 2.");
        }
        this.createLinkAccess = i;
    }

    public int getMaxResults() {
        return this.maxResults;
    }

    /**
     * -1 is let through by the first test and anything below 1 is rejected there; the second test
     * rejects anything above 1000. So 0 and -2 fail the first test, 1001 fails the second, and 1
     * and 1000 pass.
     */
    public void setMaxResults(int i) {
        if (i != -1 && i < 1) {
            throw new CryptoException(202, "Valid values for MaxResults are -1 or 1-1000 (inclusive).");
        }
        if (i > 1000) {
            throw new CryptoException(202, "Valid values for MaxResults are -1 or 1-1000 (inclusive).");
        }
        this.maxResults = i;
    }

    public int getMaxSearchResults() {
        return this.maxSearchResults;
    }

    /**
     * Same checks as setMaxResults with an upper bound of 200; for example 201 throws error 202.
     */
    public void setMaxSearchResults(int i) {
        if (i != -1 && i < 1) {
            throw new CryptoException(202, "Valid values for MaxSearchResults are -1 or 1-200 (inclusive).");
        }
        if (i > 200) {
            throw new CryptoException(202, "Valid values for MaxSearchResults are -1 or 1-200 (inclusive).");
        }
        this.maxSearchResults = i;
    }

    public int getThumbnailFormat() {
        return this.thumbnailFormat;
    }

    /**
     * Only 0 and 1 are valid; anything else throws error 202.
     */
    public void setThumbnailFormat(int i) {
        if (i < 0 || i > 1) {
            throw new CryptoException(202, "ThumbnailFormat must be set to 0 or 1");
        }
        this.thumbnailFormat = i;
    }

    public int getThumbnailSize() {
        return this.thumbnailSize;
    }

    /**
     * Valid range is 0..6 inclusive; 7 throws error 202.
     */
    public void setThumbnailSize(int i) {
        if (i < 0 || i > 6) {
            throw new CryptoException(202, "ThumbnailSize must be set to a value in the range 0-6 (inclusive).");
        }
        this.thumbnailSize = i;
    }

    @Override
    public void resetComponent() {
        super.resetComponent();
        reset();
    }

    @Override
    protected String handleProperty(PropertyRequest property) throws CryptoException {
        if (property.matches("AccountMaxFileSize") && property.isGet()) {
            return this.sessionState.getBaseOffset() + "";
        }
        if (property.matches("AllowEmptyUpload")) {
            if (property.isGet()) {
                return this.allowEmptyUpload ? "True" : "False";
            }
            this.allowEmptyUpload = property.getBoolValue();
        } else if (property.matches("ClientCreatedTime")) {
            if (property.isGet()) {
                return this.clientCreatedTime.getText();
            }
            this.clientCreatedTime.setText(property.getValue());
        } else if (property.matches("ClientModifiedTime")) {
            if (property.isGet()) {
                return this.clientModifiedTime.getText();
            }
            this.clientModifiedTime.setText(property.getValue());
        } else if (property.matches("CreateLinkAccess")) {
            if (property.isGet()) {
                return getCreateLinkAccess() + "";
            }
            setCreateLinkAccess(property.getIntValue());
        } else if (property.matches("CreateLinkAllowDownloads")) {
            if (property.isGet()) {
                return this.createLinkAllowDownloads ? "True" : "False";
            }
            this.createLinkAllowDownloads = property.getBoolValue();
        } else if (property.matches("CreateLinkExpiration")) {
            if (property.isGet()) {
                return this.createLinkExpiration.getText();
            }
            this.createLinkExpiration.setText(property.getValue());
        } else if (property.matches("CreateLinkPassword")) {
            if (property.isGet()) {
                return this.createLinkPassword.getText();
            }
            this.createLinkPassword.setText(property.getValue());
        } else if (property.matches("DefaultAccountFields")) {
            if (property.isGet()) {
                return this.defaultAccountFields.getText();
            }
            this.defaultAccountFields.setText(property.getValue());
        } else if (property.matches("DefaultResourceFields")) {
            if (property.isGet()) {
                return this.defaultResourceFields.getText();
            }
            this.defaultResourceFields.setText(property.getValue());
        } else if (property.matches("HashSimpleUploads")) {
            if (property.isGet()) {
                return this.hashSimpleUploads ? "True" : "False";
            }
            this.hashSimpleUploads = property.getBoolValue();
        } else if (property.matches("MaxResults")) {
            if (property.isGet()) {
                return getMaxResults() + "";
            }
            setMaxResults(property.getIntValue());
        } else if (property.matches("MaxSearchResults")) {
            if (property.isGet()) {
                return getMaxSearchResults() + "";
            }
            setMaxSearchResults(property.getIntValue());
        } else if (property.matches("MetadataUpdateOrder")) {
            if (property.isGet()) {
                return this.metadataUpdateOrder.getText();
            }
            this.metadataUpdateOrder.setText(property.getValue());
        } else if (property.matches("ResourceClientCreatedTime") && property.isGet()) {
            // Each Resource* get checks the index against resources and throws error 605 when it
            // is negative or not below the size; with 3 resources, index 3 throws. It then returns
            // one accessor of the QueryParameters stored at that index.
            int index = property.getIndex();
            if (index < 0 || index >= this.resources.size()) {
                throw new CryptoException(605, "Invalid index.");
            }
            return ((QueryParameters) this.resources.get(index)).getName();
        } else if (property.matches("ResourceClientModifiedTime") && property.isGet()) {
            int index = property.getIndex();
            if (index < 0 || index >= this.resources.size()) {
                throw new CryptoException(605, "Invalid index.");
            }
            return ((QueryParameters) this.resources.get(index)).getAlias();
        } else if (property.matches("ResourceExpirationTime") && property.isGet()) {
            int index = property.getIndex();
            if (index < 0 || index >= this.resources.size()) {
                throw new CryptoException(605, "Invalid index.");
            }
            return ((QueryParameters) this.resources.get(index)).getDescription();
        } else if (property.matches("ResourcePurgeTime") && property.isGet()) {
            int index = property.getIndex();
            if (index < 0 || index >= this.resources.size()) {
                throw new CryptoException(605, "Invalid index.");
            }
            return ((QueryParameters) this.resources.get(index)).getTitle();
        } else if (property.matches("ResourceSharedLinkCanDownload") && property.isGet()) {
            int index = property.getIndex();
            if (index < 0 || index >= this.resources.size()) {
                throw new CryptoException(605, "Invalid index.");
            }
            return ((QueryParameters) this.resources.get(index)).isEnabled() ? "True" : "False";
        } else if (property.matches("ResourceSharedLinkDownloadURL") && property.isGet()) {
            int index = property.getIndex();
            if (index < 0 || index >= this.resources.size()) {
                throw new CryptoException(605, "Invalid index.");
            }
            return ((QueryParameters) this.resources.get(index)).getSchemaName();
        } else if (property.matches("ResourceSharedLinkExpiration") && property.isGet()) {
            int index = property.getIndex();
            if (index < 0 || index >= this.resources.size()) {
                throw new CryptoException(605, "Invalid index.");
            }
            return ((QueryParameters) this.resources.get(index)).getOwner();
        } else if (property.matches("RetryAfter")) {
            if (property.isGet()) {
                return this.retryAfter.getText();
            }
            this.retryAfter.setText(property.getValue());
        } else if (property.matches("ThumbnailFormat")) {
            if (property.isGet()) {
                return getThumbnailFormat() + "";
            }
            setThumbnailFormat(property.getIntValue());
        } else if (property.matches("ThumbnailSize")) {
            if (property.isGet()) {
                return getThumbnailSize() + "";
            }
            setThumbnailSize(property.getIntValue());
        } else if (property.matches("UploadExpDate") && property.isGet()) {
            return this.uploadExpDate.getText();
        } else {
            // UploadFragmentSize and FragmentSize are two names for one property; a get returns
            // fragmentSize, which is -1 when unset.
            if (!property.matches("UploadFragmentSize") && !property.matches("FragmentSize")) {
                if (property.matches("UploadTempFile")) {
                    if (property.isGet()) {
                        return this.uploadTempFile.getText();
                    }
                    this.uploadTempFile.setText(property.getValue());
                } else if (property.matches("VersionId")) {
                    if (property.isGet()) {
                        return this.versionId.getText();
                    }
                    this.versionId.setText(property.getValue());
                } else if (this.oauthHandler != null && this.oauthHandler.handles(property)) {
                    return this.oauthHandler.handleProperty(property);
                } else {
                    // LogLevel is reached only when the OAuth helper does not claim it. A set is
                    // applied to both the helper and the base class, while a get is answered by
                    // the base class alone.
                    if (property.matches("LogLevel")) {
                        if (property.isGet()) {
                            return super.handleProperty(property);
                        }
                        this.oauthHandler.handleProperty(property);
                        return super.handleProperty(property);
                    }
                    return super.handleProperty(property);
                }
            } else if (property.isGet()) {
                return this.fragmentSize + "";
            }
        }
        return "";
    }

    /**
     * Delegates to computeHash with the "sha1" algorithm and the shared sha1Buffer, passing the
     * flags through unchanged and writing the result into digest.
     */
    private void computeSha1(DataBuffer data, String str, boolean z, boolean z2, ByteBuffer digest) {
        computeHash("sha1", str, data, this.sha1Buffer, z, z2, digest);
    }

    @Override
    protected void uploadFragment(DataBuffer data, long totalSize) {
        // Set before sending so appendQueryParams skips the default parameters for this part;
        // finishRequest clears it again.
        this.rangeUpload = true;
        ByteBuffer byteBuffer = new ByteBuffer();
        ByteBuffer byteBuffer2 = new ByteBuffer();
        computeSha1(data, "", false, true, byteBuffer);
        byteBuffer2.setFormat("Content-Range: bytes %lld-%lld/%lld\r\nDigest: sha=%s\r\n", new Object[]{Long.valueOf(this.uploadOffset), Long.valueOf((this.uploadOffset + data.getLength()) - 1), Long.valueOf(totalSize), byteBuffer.getText()});
        setOtherHeaders(byteBuffer2.getText());
        setContentType("application/octet-stream");
        sendHttpRequest(this.uploadUrl.getText(), 5, data.getBytes(), data.getLength(), true);
        // The offset advances only after the send returns, so an exception leaves it at the start
        // of the failed part.
        this.uploadOffset += data.getLength();
        // The offset is narrowed to int for the progress callback.
        onTransfer(0, (int) this.uploadOffset, new boolean[1]);
    }

    private void appendQueryParams(String str, ByteBuffer byteBuffer) {
        // Rebuilds the final URL into byteBuffer. Default parameters are added unless a part is
        // being sent, then any query already in the URL is split and re-added through
        // addQueryParam, and finally every entry in queryParams is appended with its name and
        // value encoded.
        byteBuffer.setText(str);
        byteBuffer.trim();
        if (!this.rangeUpload) {
            for (int i = 0; i < this.defaultParams.size(); i++) {
                ParamPair param = (ParamPair) this.defaultParams.get(i);
                addQueryParam(param.getName(), param.getValue());
            }
        }
        // Everything after the first '?' is split on '&' and the URL is cut back to the part
        // before the '?'. Example: "…/items?limit=10" becomes "…/items" with the pair limit=10
        // added back to queryParams.
        int queryStart = byteBuffer.indexOf('?');
        if (queryStart > -1) {
            StringList pairs = new StringList();
            splitInto(byteBuffer.substring(queryStart + 1), "&", pairs);
            byteBuffer.retainRange(0, queryStart);
            ByteBuffer byteBuffer2 = new ByteBuffer();
            ByteBuffer byteBuffer3 = new ByteBuffer();
            for (int i2 = 0; i2 < pairs.count(); i2++) {
                byteBuffer2.setText(pairs.item(i2));
                int equalsPos = byteBuffer2.indexOf('=');
                // A pair with no '=' keeps its whole text as the name and gets an empty value, so
                // "flag" is re-added as flag with an empty value.
                if (equalsPos >= 0 && equalsPos < byteBuffer2.length() - 1) {
                    // a pair starting with '=' has no name and is skipped
                    if (equalsPos <= 0) {
                        continue;
                    }
                    byteBuffer3.setText(byteBuffer2.substring(equalsPos + 1));
                    byteBuffer2.retainRange(0, equalsPos);
                } else {
                    byteBuffer3.clear();
                }
                addQueryParam(byteBuffer2.getText(), byteBuffer3.getText());
            }
        }
        for (int i3 = 0; i3 < this.queryParams.size(); i3++) {
            ParamPair param = (ParamPair) this.queryParams.get(i3);
            // The first parameter is introduced by '?' and every later one by '&'.
            byteBuffer.append(i3 > 0 ? '&' : '?');
            byteBuffer.appendEncoded(param.getName());
            byteBuffer.append('=');
            byteBuffer.appendEncoded(param.getValue());
        }
    }

    @Override
    protected void sendHttpRequest(String url, int i, byte[] body, int length, boolean z) {
        // A negative length means the whole body array is sent.
        if (length < 0) {
            length = body.length;
        }
        // An OAuth header is fetched only when OAuth is on and no explicit authorization was set.
        // It is passed to super.setAuthorization so bodyBuilder stays empty, which means the next
        // request fetches a header again.
        if (this.oauthHandler.isEnabled() && this.bodyBuilder.length() == 0) {
            if (this.oauthHandler.isRefreshPending()) {
                this.oauthHandler.setRefreshPending(false);
            }
            super.setAuthorization(this.oauthHandler.getAuthorizationHeader());
        }
        ByteBuffer byteBuffer = new ByteBuffer();
        ByteBuffer byteBuffer2 = new ByteBuffer();
        try {
            // The current content type is saved and blanked for this one request; the finally
            // block puts it back.
            if (this.headerPending) {
                byteBuffer2.setText(getContentType());
                setContentType("");
            }
            appendQueryParams(url, byteBuffer);
            setRequestUrl(byteBuffer.getText());
            setRequestBody(body, 0, length);
            transmit(i, z);
        } finally {
            // The finally block runs even when transmit throws: it restores the content type,
            // disconnects unless keepAlive is set, clears the request, and runs finishRequest.
            if (byteBuffer2.length() > 0) {
                setContentType(byteBuffer2.getText());
            }
            if (!this.keepAlive) {
                disconnect();
            }
            clearRequest();
            finishRequest();
        }
    }

    @Override
    protected void finishRequest() {
        if (!this.keepState) {
            this.headerPending = false;
            this.rangeUpload = false;
            super.finishRequest();
        }
    }

    @Override
    protected void handleErrorResponse(ByteBuffer byteBuffer) {
        ByteBuffer byteBuffer2 = new ByteBuffer();
        resetParser();
        try {
            this.jsonParser.load(byteBuffer.getText());
            this.jsonParser.parse();
            this.jsonParser.select("/json/code");
            byteBuffer2.setFormat("Server Error [%s]", new Object[]{getCurrentValue()});
            if (trySelect("/json/message")) {
                byteBuffer2.appendFormat(": %s", new Object[]{getCurrentValue()});
            }
        } catch (Exception unused) {
            byteBuffer2.setText("Unable to parse the response error from the received data.");
        }
        // The match runs over the whole built text, so one of these words inside the message also
        // selects 603.
        if (byteBuffer2.contains("unauthorized") || byteBuffer2.contains("invalid_grant") || byteBuffer2.contains("access_denied_insufficient_permissions")) {
            throw new CryptoException(603, byteBuffer2.getText());
        }
        if (byteBuffer2.contains("[trashed]")) {
            throw new CryptoException(702, byteBuffer2.getText());
        }
        throw new CryptoException(600, byteBuffer2.getText());
    }

    @Override
    public void onTransfer(int i, int i2, boolean[] flags) {
        if (this.listener != null) {
            this.listener.onTransfer(i, i2, flags);
        }
    }

    // Uploads data as a new file in a folder through a chunked upload session: Box sets the part size, each part
    // carries its SHA-1 digest, the commit lists the parts and carries the whole file's digest. Returns the file id.
    public String uploadFile(String folderId, String name, byte[] data) {
        ByteBuffer text = new ByteBuffer();
        // The session request carries the folder, the byte count and the name, with the name
        // JSON-escaped.
        text.setFormat("{\"folder_id\":\"%s\",\"file_size\":%d,\"file_name\":\"%s\"}", folderId, data.length, JsonBuilder.escape(name, false));
        setContentType("application/json");
        sendHttpRequest("https://upload.box.com/api/2.0/files/upload_sessions", 2, text.getBytes(), -1, true);
        // The server-chosen part size becomes fragmentSize, and the part URL is stored for
        // uploadFragment before any part is sent.
        this.fragmentSize = Integer.parseInt(valueAt("/json/part_size"));
        this.uploadUrl.setText(valueAt("/json/session_endpoints/upload_part"));
        // The list and commit URLs must be read now, because the later requests replace the parsed
        // response.
        String partsUrl = valueAt("/json/session_endpoints/list_parts"), commitUrl = valueAt("/json/session_endpoints/commit");
        uploadInFragments(data);
        setContentType("application/json");
        // Lists the uploaded parts with an empty request of code 1; the entries array it returns
        // goes verbatim into the commit body as "parts".
        sendHttpRequest(partsUrl, 1, new byte[0], 0, true);
        text.setFormat("{\"parts\":%s}", valueAt("/json/entries"));
        DataBuffer whole = new DataBuffer();
        whole.set(data, data.length);
        ByteBuffer digest = new ByteBuffer();
        // The commit carries the SHA-1 of the whole data, computed in one pass over a buffer that
        // wraps all of it.
        computeSha1(whole, "", false, true, digest);
        setOtherHeaders("Digest: sha=" + digest.getText());
        sendHttpRequest(commitUrl, 2, text.getBytes(), -1, true);
        return valueAt("/json/entries[1]/id");
    }

    // Returns the content of a file.
    public byte[] downloadFile(String fileId) {
        sendHttpRequest("https://api.box.com/2.0/files/" + fileId + "/content", 1, new byte[0], 0, false);
        byte[] content = getResponseBytes();
        // Progress is reported once with code 1 and the full length, after the whole body has
        // arrived.
        onTransfer(1, content.length, new boolean[1]);
        return content;
    }
}

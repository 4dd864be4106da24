package RenvaNo;

import java.util.Vector;

// Dropbox connector.
// Holds the Dropbox API settings, builds and sends requests,
// uploads data through upload sessions and processes error responses.

public class DropboxConnector extends RestConnector implements OptionsListener {
	// Account Info
	private AccountInfo accountInfo = new AccountInfo();
	// Request variables 
	private Vector headers = new Vector();
	private Vector queue = new Vector();
	private Vector pendingRequests = new Vector();
	private boolean allowCopySharedFolders;
	private boolean allowFolderDownloads;
	private boolean allowOwnershipTransfers;
	private ByteBuffer pendingHeaders = new ByteBuffer();
	private ByteBuffer apiArgs = new ByteBuffer();
	private ByteBuffer createLinkExpiration = new ByteBuffer();
	private ByteBuffer createLinkPassword = new ByteBuffer();
	private int createLinkVisibility;
	private ByteBuffer dateFormat = new ByteBuffer();
	private int retryCount;
	private ByteBuffer ifRevision = new ByteBuffer();
	private boolean includeDeleted;
	private boolean includeMounted;
	private int listRevisionsMode;
	private int maxResults;
	private int maxRevisionResults;
	private int maxSearchResults;
	private boolean muteFileUploads;
	private ByteBuffer pendingName = new ByteBuffer();
	private boolean permanentlyDelete;
	private boolean recurseSubfolders;
	private boolean renameIfExists;
	private DataBuffer pendingBody = new DataBuffer();
	private ByteBuffer pendingPath = new ByteBuffer();
	private ByteBuffer pendingQuery = new ByteBuffer();
	private ByteBuffer pendingFooter = new ByteBuffer();
	private int pendingCount;
	private ByteBuffer pendingText = new ByteBuffer();
	private boolean dirty;
	private ByteBuffer pendingSuffix = new ByteBuffer();
	private int thumbnailFormat;
	private int thumbnailMode;
	private int thumbnailSize;
	private boolean addDropboxPathHeaders;
	private ByteBuffer clientModifiedTime = new ByteBuffer();
	private ByteBuffer uploadSessionId = new ByteBuffer();
	private ByteBuffer dropboxRootPath = new ByteBuffer();
	private ByteBuffer dropboxNamespacePath = new ByteBuffer();
	private ByteBuffer selectTeamUser = new ByteBuffer();
	private OptionsListener parentListener = null;
	private OAuthClient oauthClient;
	private boolean headersSaved;
	private boolean bodySaved;
	private boolean skipHeaders;
	private int lastStatus;
	
	// Connector Constructor
	// Sets up the OAuth 2 endpoints of Dropbox
	public DropboxConnector(Object pparent, Object poptions) {
		super(pparent, poptions);
		// Only a parent that implements OptionsListener receives setFlags calls. With any other
		// parent, parentListener stays null and those calls are dropped.
		if (pparent instanceof OptionsListener)
			parentListener = (OptionsListener) pparent;
		
		// OAuth client with the Dropbox authorize and token URLs
		oauthClient = new OAuthClient(null, poptions, this);
		// reset below reapplies these endpoints only once initialized is true, so they are set
		// here as well.
		oauthClient.setServerUrls("https://www.dropbox.com/oauth2/authorize", "https://api.dropboxapi.com/oauth2/token", "");
		oauthClient.getHttpClient().setMode(0);

		// Reset data
		reset();
	}

	// Reset and defaults for Dropbox type variables.
	// Clears header and upload byte buffer data
	private void reset() {
		// dropboxRootPath, dropboxNamespacePath and selectTeamUser are not touched here, so they
		// keep their values through reset and resetState.
		allowCopySharedFolders = false;
		allowFolderDownloads = false;
		allowOwnershipTransfers = false;
		createLinkVisibility = 0;
		retryCount = 0;
		headersSaved = false;
		bodySaved = false;
		skipHeaders = false;
		includeDeleted = false;
		includeMounted = true;
		lastStatus = -1;
		listRevisionsMode = 0;
		maxResults = -1; // not set
		maxRevisionResults = -1; // not set
		// -1 means not set, like the two limits above.
		maxSearchResults = -1;
		muteFileUploads = false;
		permanentlyDelete = false;
		recurseSubfolders = false;
		renameIfExists = false;
		pendingCount = 0;
		dirty = false;
		addDropboxPathHeaders = true; //default automatically sets Dropbox-API-Path-Root: headers
		thumbnailFormat = 0;
		thumbnailMode = 0;
		thumbnailSize = 1;
		
		// Clear data
		setContentType("application/json"); // default content type
		accountInfo.clear();
		apiArgs.clear();
		createLinkExpiration.clear();
		createLinkPassword.clear();
		dateFormat.clear();
		ifRevision.clear();
		pendingName.clear();
		headers.clear();
		queue.clear();
		pendingBody.clear();
		pendingPath.clear();
		pendingQuery.clear();
		pendingFooter.clear();
		pendingText.clear();
		pendingRequests.clear();
		pendingSuffix.clear();
		clientModifiedTime.clear();
		uploadSessionId.clear();
		pendingHeaders.clear();
		
		// Reset oauth settings
		if (initialized) {
			//oauth endpoint urls - Dropbox specific
			oauthClient.setServerUrls("https://www.dropbox.com/oauth2/authorize", "https://api.dropboxapi.com/oauth2/token", "");
			oauthClient.getHttpClient().setMode(0);
		}
	}

	// Stores the authorization value and passes it on to the base connector.
	@Override
	public void setAuthorization(String pvalue) {
		// This value also gates OAuth. executeRequest adds the OAuth token only while it is empty,
		// so an explicitly set authorization takes precedence.
		pendingHeaders.set(pvalue);
		super.setAuthorization(pvalue);
	}

	// Returns the stored authorization value.
	@Override
	public String getAuthorization() {
		// Returns only the explicitly set value. A token that executeRequest adds through the base
		// class is not reported here.
		return pendingHeaders.get();
	}

	public int getCreateLinkVisibility() {
		return createLinkVisibility;
	}
	
	// Sets the CreateLinkVisibility connector property
	public void setCreateLinkVisibility(int pvalue) {
		// Accepts 0 to 2. A value such as 3 or -1 throws error 202 before assignment, so the old
		// value stays.
		if (pvalue < 0 || pvalue > 2)
			throw new CryptoException(202, "CreateLinkVisibility must be set to 0, 1, or 2.");
		createLinkVisibility = pvalue;
	}
	
	public String getIfRevision() { 
		return ifRevision.get();
	}
	
	// Sets the IfRevision connector property; a non-empty value must be a revision id starting with "rev:".
	public void setIfRevision(String pvalue) {
		// An empty value clears the condition. Otherwise the value needs "rev:" plus at least one
		// more character, so "rev:" alone is rejected.
		if (strLength(pvalue) > 0 && !isRevisionId(pvalue))
			throw new CryptoException(202, "Invalid revision Id, must start with \"rev:\".");
		ifRevision.set(pvalue);
	}
	
	public int getListRevisionsMode() {
		return listRevisionsMode;
	}

	// Sets the ListRevisionsMode connector property
	public void setListRevisionsMode(int pvalue) {
		if (pvalue < 0 || pvalue > 2)
			throw new CryptoException(202, "ListRevisionsMode must be set to 0, 1, or 2.");
		listRevisionsMode = pvalue;
	}
	
	public int getMaxResults() {
		return maxResults;
	}

	// Set the MaxResults connector property
	public void setMaxResults(int pvalue) {
		// -1 means not set, while 0 or 2001 throws. The revision and search limits below follow
		// the same rule with caps of 100 and 1000.
		if ((pvalue != -1 && pvalue < 1) || pvalue > 2000)
			throw new CryptoException(202, "Valid values for MaxResults are -1 or 1-2000 (inclusive).");
		maxResults = pvalue;
	}
	
	public int getMaxRevisionResults() {
		return maxRevisionResults;
	}

	// Set the MaxRevisionResults connector property
	public void setMaxRevisionResults(int pvalue) {
		if ((pvalue != -1 && pvalue < 1) || pvalue > 100)
			throw new CryptoException(202, "Valid values for MaxRevisionResults are -1 or 1-100 (inclusive).");
		maxRevisionResults = pvalue;
	}
	
	public int getMaxSearchResults() {
		return maxSearchResults;
	}

	// Set the MaxSearchResults connector property
	public void setMaxSearchResults(int pvalue) {
		if ((pvalue != -1 && pvalue < 1) || pvalue > 1000)
			throw new CryptoException(202, "Valid values for MaxSearchResults are -1 or 1-1000 (inclusive).");
		maxSearchResults = pvalue;
	}
	
	public boolean getRenameIfExists() {
		return renameIfExists;
	}

	// Set the RenameIfExists connector property
	public void setRenameIfExists(boolean pvalue) {
		renameIfExists = pvalue;
	}
	
	public int getThumbnailFormat() {
		return thumbnailFormat;
	}

	// Sets the ThumbnailFormat connector property
	public void setThumbnailFormat(int pvalue) {
		if (pvalue < 0 || pvalue > 1)
			throw new CryptoException(202, "ThumbnailFormat must be set to 0 or 1");
		thumbnailFormat = pvalue;
	}
	
	public int getThumbnailMode() {
		return thumbnailMode;
	}

	// Sets the ThumbnailMode connector property
	public void setThumbnailMode(int pvalue) {
		if (pvalue < 0 || pvalue > 2)
			throw new CryptoException(202, "ThumbnailMode must be set to 0, 1, or 2.");
		thumbnailMode = pvalue;
	}
	
	public int getThumbnailSize() {
		return thumbnailSize;
	}

	// Sets the ThumbnailSize connector property
	public void setThumbnailSize(int pvalue) {
		if (pvalue < 0 || pvalue > 8)
			throw new CryptoException(202, "ThumbnailSize must be set to a value in the range 0-8 (inclusive).");
		thumbnailSize = pvalue;
	}
	
	// Reset the connector fields.
	@Override
	public void resetState() {
		super.resetState();
		reset();
	}

	// Gets and sets connector property variables using the PropertyRequest object.
	@Override
	protected String handleProperty(PropertyRequest prequest)
			throws CryptoException {
		// Dropbox connector property names and values
		// Account info
		if (prequest.isNamed("AccountHomeNamespace") && prequest.isGet())
			return accountInfo.getHomeNamespace();
		// The three account values are read-only. A set for one of these names matches nothing in
		// the chain below, so it ends up with the OAuth client or the base class.
		if (prequest.isNamed("AccountHomePath") && prequest.isGet())
			return accountInfo.getHomePath();
		if (prequest.isNamed("AccountRootNamespace") && prequest.isGet())
			return accountInfo.getRootNamespace();
		
		// Connector properties
		if (prequest.isNamed("AllowCopySharedFolders")) {
			// Boolean properties read back as "True" or "False". A set stores the value and falls
			// through to the empty-string return.
			if (prequest.isGet())
				return allowCopySharedFolders ? "True" : "False";
			allowCopySharedFolders = prequest.getBoolValue();
		}
		else if (prequest.isNamed("AllowFolderDownloads")) {
			if (prequest.isGet())
				return allowFolderDownloads ? "True" : "False";
			allowFolderDownloads = prequest.getBoolValue();
		}
		else if (prequest.isNamed("AllowOwnershipTransfers")) {
			if (prequest.isGet())
				return allowOwnershipTransfers ? "True" : "False";
			allowOwnershipTransfers = prequest.getBoolValue();
		}
		else if (prequest.isNamed("ClientModifiedTime")) {
			if (prequest.isGet())
				return clientModifiedTime.get();
			clientModifiedTime.set(prequest.getValue());
		}
		else if (prequest.isNamed("CreateLinkExpiration")) {
			if (prequest.isGet())
				return createLinkExpiration.get();
			createLinkExpiration.set(prequest.getValue());
		}
		else if (prequest.isNamed("CreateLinkPassword")) {
			if (prequest.isGet())
				return createLinkPassword.get();
			createLinkPassword.set(prequest.getValue());
		}
		else if (prequest.isNamed("CreateLinkVisibility")) {
			// Int properties go through their setters, so out-of-range values throw error 202 here
			// as well.
			if (prequest.isGet())
				return "" + getCreateLinkVisibility();
			setCreateLinkVisibility(prequest.getIntValue());
		}
		else if (prequest.isNamed("DateFormat")) {
			if (prequest.isGet())
				return dateFormat.get();
			dateFormat.set(prequest.getValue());
		}
		else if (prequest.isNamed("IfRevision")) {
			if (prequest.isGet())
				return getIfRevision();
			setIfRevision(prequest.getValue());
		}
		else if (prequest.isNamed("IncludeDeleted")) {
			if (prequest.isGet())
				return includeDeleted ? "True" : "False";
			includeDeleted = prequest.getBoolValue();
		}
		else if (prequest.isNamed("IncludeMounted")) {
			if (prequest.isGet())
				return includeMounted ? "True" : "False";
			includeMounted = prequest.getBoolValue();
		}
		else if (prequest.isNamed("ListRevisionsMode")) {
			if (prequest.isGet())
				return "" + getListRevisionsMode();
			setListRevisionsMode(prequest.getIntValue());
		}
		else if (prequest.isNamed("MaxResults")) {
			if (prequest.isGet())
				return "" + getMaxResults();
			setMaxResults(prequest.getIntValue());
		}
		else if (prequest.isNamed("MaxRevisionResults")) {
			if (prequest.isGet())
				return "" + getMaxRevisionResults();
			setMaxRevisionResults(prequest.getIntValue());
		}
		else if (prequest.isNamed("MaxSearchResults")) {
			if (prequest.isGet())
				return "" + getMaxSearchResults();
			setMaxSearchResults(prequest.getIntValue());
		}
		else if (prequest.isNamed("MuteFileUploads")) {
			if (prequest.isGet())
				return muteFileUploads ? "True" : "False";
			muteFileUploads = prequest.getBoolValue();
		}
		else if (prequest.isNamed("PermanentlyDelete")) {
			if (prequest.isGet())
				return permanentlyDelete ? "True" : "False";
			permanentlyDelete = prequest.getBoolValue();
		}
		else if (prequest.isNamed("RecurseSubfolders")) {
			if (prequest.isGet())
				return recurseSubfolders ? "True" : "False";
			recurseSubfolders = prequest.getBoolValue();
		}
		else if (prequest.isNamed("RenameIfExists")) {
			if (prequest.isGet())
				return getRenameIfExists() ? "True" : "False";
			setRenameIfExists(prequest.getBoolValue());
		}
		else if (prequest.isNamed("ThumbnailFormat")) {
			if (prequest.isGet())
				return "" + getThumbnailFormat();
			setThumbnailFormat(prequest.getIntValue());
		}
		else if (prequest.isNamed("ThumbnailMode")) {
			if (prequest.isGet())
				return "" + getThumbnailMode();
			setThumbnailMode(prequest.getIntValue());
		}
		else if (prequest.isNamed("ThumbnailSize")) {
			if (prequest.isGet())
				return "" + getThumbnailSize();
			setThumbnailSize(prequest.getIntValue());
		}
		else if (prequest.isNamed("AddDropboxPathHeaders")) {
			if (prequest.isGet())
				return addDropboxPathHeaders ? "True" : "False";
			addDropboxPathHeaders = prequest.getBoolValue();
		}
		else if (prequest.isNamed("DropboxRootPath")) {
			if (prequest.isGet())
				return dropboxRootPath.get();
			dropboxRootPath.set(prequest.getValue());
		}
		else if (prequest.isNamed("DropboxNamespacePath")) {
			if (prequest.isGet())
				return dropboxNamespacePath.get();
			dropboxNamespacePath.set(prequest.getValue());
		}
		else if (prequest.isNamed("SelectTeamUser")) {
			if (prequest.isGet())
				return selectTeamUser.get();
			selectTeamUser.set(prequest.getValue());
		}
		
		// Let the OAuth client handle the properties it knows
		else if (oauthClient != null && oauthClient.handlesProperty(prequest)) {
			// This check comes after every Dropbox name, so the OAuth client cannot shadow them.
			// It also comes before LogLevel, so LogLevel reaches the next branch only when the
			// OAuth client does not claim it.
			return oauthClient.handleProperty(prequest);
		}
			
		// Pass a changed log level to the OAuth client as well
		else if (prequest.isNamed("LogLevel")) {
			if (prequest.isGet())
				return super.handleProperty(prequest);
			// A set is applied to the OAuth client and then to the base class; a get is answered
			// by the base class alone.
			oauthClient.handleProperty(prequest);
			return super.handleProperty(prequest);
		}
		
		// Get super property
		else {
			return super.handleProperty(prequest);
		}
		// Reached only after a set on one of the Dropbox properties above.
		return "";
	}
	
	// True if value length is > 4 and the start
	// of the id equals rev:
	// @param pvalue Revision ID string
	private boolean isRevisionId(String pvalue) {
		// Compares the first four characters: "rev:abc" passes, while "rev:" and "abc" fail.
		return strLength(pvalue) > 4 && compare("rev:", pvalue, 4) == 0;
	}
	
	// Uploads one chunk through a Dropbox upload session. The first chunk
	// starts the session, the following chunks are appended at the current offset.
	@Override
	protected void uploadChunk(DataBuffer pchunk, long poffset) {
		// An empty session id means no session is open, so this chunk starts one. uploadFile
		// clears the id before and after each upload.
		boolean freshSession = uploadSessionId.length() == 0;
		String url;

		// The start call carries no cursor. Append calls name the session and the offset already
		// sent.
		if (!freshSession) { // Add cursor arg
			// Setup request body
			ByteBuffer ppostBuffer = new ByteBuffer();
			ppostBuffer.format("{\"cursor\":{\"session_id\":\"%s\",\"offset\":%lld}}",
					uploadSessionId.get(), uploadOffset);
			
			addParam("arg", ppostBuffer.get());
		}

		url = freshSession ? "https://content.dropboxapi.com/2/files/upload_session/start" :
				"https://content.dropboxapi.com/2/files/upload_session/append_v2";
		executeRequest(url, 2, pchunk.getData(), pchunk.getLength(), freshSession); // Build and execute request

		if (freshSession) { // Read the session id from the response
			// A start response without a session id throws error 600 and leaves the id empty.
			if (!hasXPath("/json/session_id"))
				throw new CryptoException(600,
						"Failed to create upload session.");
			uploadSessionId.set(getXValue());
		}
		
		// The offset advances only after the request returns without throwing. The next append's
		// offset therefore equals the bytes sent so far: chunks of 100 and 100 bytes give offset
		// 200 for the third.
		uploadOffset += pchunk.getLength();
	}
	
	// Building request url to hold query parameters and url argument values
	private void buildRequestUrl(String purl, ByteBuffer params) {
		int qPos;
		StringList query;
		ByteBuffer ppArgBuff = new ByteBuffer();
		ByteBuffer ppValueBuff = new ByteBuffer();
		
		// Append url and query params
		params.set(purl);
		// The whole URL, query string included, goes into params before any split.
		params.trim();

		// With skipHeaders set, the URL is used as given: no stored headers, no query split and no
		// user URL params. The flag is reset after each request.
		if (skipHeaders)
			return;

		// Add the stored headers as parameters
		for (int li = 0; li < headers.size(); li++) {
			// Stored headers are added as request params, ahead of the query params.
			NameValue le = (NameValue) headers.get(li);
			addParam(le.getName(), le.getValue());
		}

		// Split and add query components
		qPos = params.indexOf('?');
		if (qPos > -1) {

			// Parse any query parameters
			query = new StringList();
			split(params.substring(qPos + 1), "&", query);
			// The query string is cut off the URL, and each pair is re-added through addParam
			// instead.
			params.crop(0, qPos);

			// Add query parameters
			for (int li = 0; li < query.size(); li++) {
				ppArgBuff.set(query.get(li));
				int eqPos = ppArgBuff.indexOf('=');
				
				// Without '=' or with '=' as last character the entry gets an empty value;
				// an entry starting with '=' is skipped
				if (eqPos < 0 || eqPos >= ppArgBuff.length() - 1) {
					ppValueBuff.clear();
				} else if (eqPos > 0) {
					// For "a=1" the name is "a" and the value "1". A plain "b" gives name "b" with
					// an empty value, and "=x" is dropped.
					ppValueBuff.set(ppArgBuff.substring(eqPos + 1));
					ppArgBuff.crop(0, eqPos);
				} else
					continue;
				addParam(ppArgBuff.get(), ppValueBuff.get());
			}
		} 
		// Append any user provided url params.
		for (int li = 0; li < urlParams.size(); li++) {
			NameValue le = (NameValue) urlParams.get(li);
			
			// Attach free arguments to the url as name value pairs
			params.appendChar(li > 0 ? '&' : '?');
			params.appendEncoded(le.getName());
			params.appendChar('=');
			params.appendEncoded(le.getValue());
		}
	}

	// Builds and sends a request. Adds the OAuth authorization when none is set,
	// the Dropbox-API-Path-Root and Dropbox-API-Select-User headers, and restores
	// the saved values afterwards.
	@Override
	protected void executeRequest(String purl, int presponseType,
			byte[] pchunk, int pchunkSize, boolean pisFirstChunk) {
		ByteBuffer buff = new ByteBuffer();
		ByteBuffer headerBuffer = new ByteBuffer();
		ByteBuffer pcturlBuffer = new ByteBuffer();
		ByteBuffer savedBody = new ByteBuffer();
		ByteBuffer savedRootHeader = new ByteBuffer();
		
		// A negative size means the whole array is sent.
		if (pchunkSize < 0)
			pchunkSize = pchunk.length;
		
		// Start request
		if (oauthClient.isEnabled() && !headersSaved && pendingHeaders.length() == 0) {
			// Add the OAuth authorization
			if (oauthClient.isTokenRefreshRequired())
				oauthClient.setTokenRefreshRequired(false);
			// OAuth authorization is added only when three things hold: OAuth is enabled,
			// headersSaved is not set, and no explicit value was given. It goes to the base class
			// directly, so getAuthorization still reports only the explicit value.
			super.setAuthorization(oauthClient.getAuthorization());
		} 

		try {
			// headersSaved sends this request without authorization. finally restores the value,
			// but only when it was non-empty.
			if (headersSaved) {
				pcturlBuffer.set(super.getAuthorization());
				super.setAuthorization("");
			}
			
			// bodySaved sends this request without a Content-Type. As with the authorization,
			// finally restores a non-empty value.
			if (bodySaved) {
				savedBody.set(getContentType());
				setContentType("");
			}

			// Check for existing Dropbox API Path Root param and add default root or
			// configured root if not found.
			headerBuffer.set(getOtherHeaders());
			// These are the headers as they were before this request. finally puts them back, so
			// the Path-Root and Select-User headers added below apply to this request only.
			savedRootHeader.set(getOtherHeaders());
			if (addDropboxPathHeaders && !headerBuffer.contains("Dropbox-API-Path-Root:")) {
				// Save for reset on exit
				savedRootHeader.set(getOtherHeaders());
				
				// Make sure the request content is separated with line breaks
				if (headerBuffer.length() > 0 && !headerBuffer.endsWith("\r\n"))
					headerBuffer.append("\r\n");
				
				// DropboxRootPath wins over DropboxNamespacePath. With neither set, the home root
				// is used.
				if (dropboxRootPath.length() > 0)
					headerBuffer.appendFormat("Dropbox-API-Path-Root: {\".tag\": \"root\", \"root\": \"%s\"}",
							new Object[]{dropboxRootPath.get()});
				else if (dropboxNamespacePath.length() > 0)
					headerBuffer.appendFormat("Dropbox-API-Path-Root: {\".tag\": \"namespace_id\", \"namespace_id\": \"%s\"}",
							new Object[]{dropboxNamespacePath.get()});
				else {
					// Set default root
					headerBuffer.append("Dropbox-API-Path-Root: {\".tag\": \"home\"}"); 
				}
					
				setOtherHeaders(headerBuffer.get());
			}
			
			// Attach select user parameter
			if (selectTeamUser.length() > 0 && !headerBuffer.contains("Dropbox-API-Select-User:")) {
				// Re-read so that a Path-Root header added above is kept.
				headerBuffer.set(getOtherHeaders());
				
				if (headerBuffer.length() > 0 && !headerBuffer.endsWith("\r\n"))
					headerBuffer.append("\r\n");
				headerBuffer.appendFormat("Dropbox-API-Select-User: %s", 
						new Object[] {selectTeamUser.get()});
				setOtherHeaders(headerBuffer.get());
			}
			
			// Build URL and attach headers and body
			buildRequestUrl(purl, buff);
			setUrl(buff.get());

			setPostData(pchunk, 0, pchunkSize);

			// Make request call
			sendRequest(presponseType, pisFirstChunk);
		} finally {
			// Restore the saved authorization
			if (pcturlBuffer.length() > 0)
				super.setAuthorization(pcturlBuffer.get());
			
			// Restore the saved content type
			if (savedBody.length() > 0)
				setContentType(savedBody.get());
			
			// Re-add the saved root header
			setOtherHeaders(savedRootHeader.get());
			
			// Pending headers are cleared unless keepHeaders is set. Post data and the per-request
			// flags are cleared on every exit, including a thrown error.
			if (!keepHeaders)
				clearHeaders(); // Clear the pending headers
			clearPostData(); // Clear the pending outbound body data
			resetRequest(); // Clear request variables
		}
	}

	// Reset request flags
	@Override
	protected void resetRequest() {
		// headersSaved, bodySaved and skipHeaders each apply to a single request. executeRequest
		// calls this in its finally block.
		headersSaved = false;
		bodySaved = false;
		skipHeaders = false;
		super.resetRequest();
	}

	// Builds the error message from the error response and throws it.
	@Override
	protected void processErrorResponse(ByteBuffer presponse) {
		ByteBuffer sb = new ByteBuffer();
		
		// Reset the response parser
		resetParser();
		
		try {
			// Parse the provided response buffer
			parser.setInput(presponse.get());
			parser.parse();
			
			// The error type is held in the tag element
			parser.setXPath("/json/error/.tag");
			
			// The message takes the form "Server Error [tag]: message". user_message is preferred
			// over error_summary, and only the summary is forced to end with a period.
			sb.format("Server Error [%s]", new Object[]{getXValue()});
			
			if (hasXPath("/json/user_message"))
				sb.appendFormat(": %s", new Object[]{getXValue()});
			else if (hasXPath("/json/error_summary")) {
				sb.appendFormat(": %s", new Object[]{getXValue()});
				sb.ensureEndsWith('.');
			}
			// On an invalid root error, use the root namespace id from the response
			if (hasXPath("/json/error/invalid_root/root_namespace_id"))
				dropboxRootPath.set(getXValue());
		} catch (Exception ex) {
			// Any parse failure replaces the whole message and ends in error 600.
			sb.set("Unable to parse the response error from the received data.");
		}
		
		// Token errors are found by text anywhere in the message and raise 603. Every other error
		// raises 600.
		if (sb.contains("invalid_access_token") || sb.contains("expired_access_token")) {
			throw new CryptoException(603, sb.get());
		}
		
		throw new CryptoException(600, sb.get());
	}
	
	// Hand off to parent listener
	@Override
	public void setFlags(int pflags, int pserverStatus, boolean[] plogEntries) {
		if (parentListener != null)
			parentListener.setFlags(pflags, pserverStatus, plogEntries);
	}

	// Uploads data to path through an upload session: start with the first fragment, append_v2 for the others
	// (FragmentSize bytes each), finish committing to path. Returns the new file's id.
	public String uploadFile(String path, byte[] data) {
		// The caller's content type is kept and restored in finally; session data is sent as raw
		// octets.
		String contentType = getContentType();
		setContentType("application/octet-stream");
		try {
			// The id is cleared so the first fragment starts a new session instead of appending to
			// an earlier one. finally clears it again after success or failure.
			uploadSessionId.clear();
			uploadInFragments(data);
			ByteBuffer arg = new ByteBuffer();
			// Finish commits the session at the total uploaded offset with mode "add". The path is
			// JSON-escaped before it goes into the arg.
			arg.format("{\"cursor\":{\"session_id\":\"%s\",\"offset\":%lld},\"commit\":{\"path\":\"%s\",\"mode\":\"add\"}}", uploadSessionId.get(), uploadOffset, JsonBuilder.escape(path, false));
			addParam("arg", arg.get());
			// The finish request has an empty body, and the returned id is read from its response.
			executeRequest("https://content.dropboxapi.com/2/files/upload_session/finish", 2, new byte[0], 0, true);
			return valueAt("/json/id");
		} finally {
			uploadSessionId.clear();
			setContentType(contentType);
		}
	}

	// Returns the content of the file at path.
	public byte[] downloadFile(String path) {
		ByteBuffer arg = new ByteBuffer();
		// The path is JSON-escaped and sent in the arg param. The file bytes come back as the
		// response body.
		arg.format("{\"path\":\"%s\"}", JsonBuilder.escape(path, false));
		addParam("arg", arg.get());
		bodySaved = true; // a download sends no body, so no Content-Type
		executeRequest("https://content.dropboxapi.com/2/files/download", 2, new byte[0], 0, false);
		return getResponseBytes();
	}
}

/*
 * Runs document-library operations against a SharePoint site over two channels. Most operations
 * build a form-encoded body in requestBodyBuf, post it to the site's author.dll endpoint through
 * sendVermeerRequest, and pass the reply to checkResponse, which turns a "msg=" line into an
 * exception. Listing, version and check-in/out calls go through the SOAP helpers of the parent
 * class when UseSOAP is on. Nearly every public operation first calls prepare(), which resolves
 * the library's URL segment once and caches it in libraryNameValue for all later request paths.
 * Settings and per-document results are read and written by name through applyConfig, and version
 * rows are kept in documentsList and reported to an optional VersionListener.
 */
package RenvaNo;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Relies on members of SharePointSoapClient such as siteUrl, listsUrl, versionsUrl, authorUrl,
 * listItems, currentItem and viewFields, and on its SOAP helpers resetSoapParams,
 * beginSoapRequest, addSoapParam and callSoap.
 */
public class SharePointFileClient extends SharePointSoapClient {
	
	/**
	 * Set only when the constructor's target implements VersionListener; while it is null,
	 * fireVersion does nothing.
	 */
	private VersionListener listener = null;

	/**
	 * The library name as the caller gave it, which may be a list title; request paths use the
	 * resolved libraryNameValue instead.
	 */
	private TextBuffer libraryName;
	private TextBuffer rawEntry;
	private TextBuffer subfolder;
	/**
	 * pagingId is the raw id from the PagingId setting; pagingNext is the derived token that
	 * buildQueryOptions sends as ListItemCollectionPositionNext.
	 */
	private TextBuffer pagingId;
	private TextBuffer scope;
	private TextBuffer docMetaInfo;
	private TextBuffer docComment;
	private TextBuffer rowLimit;
	/**
	 * Cache for the resolved library segment, filled by prepare, resolveLibrary or moveDocument
	 * and cleared by setLibrary when the name changes; reset() leaves it untouched.
	 */
	private TextBuffer libraryNameValue;
	private TextBuffer viewId;
	/**
	 * Sent as the lastmodified parameter of a SOAP CheckOutFile call; set through the LastModified
	 * setting.
	 */
	private TextBuffer lastModifiedValue;
	
	private TextBuffer queryText;
	private TextBuffer pagingNext;
	
	
	/**
	 * Sent as checkoutToLocal in the SOAP check-out; the author.dll check-out ignores it.
	 */
	private boolean checkOutToLocal;
	/**
	 * The value -1 means the CheckinType parameter is left out of the SOAP check-in.
	 */
	private int checkInType;
	
	private boolean storeDocumentList;
	/**
	 * -1 makes the DocumentField* settings read documentFields; any other value selects an entry
	 * of documentFieldsList.
	 */
	private int documentIndex;
	/**
	 * Holds DocumentVersion objects from the last listVersions call; the getVersion* methods index
	 * it directly, so an index outside 0..size-1 throws from Vector.elementAt.
	 */
	private Vector documentsList;
	private Vector documentFieldsList;
	
	/**
	 * Shared scratch buffers: every author.dll operation overwrites them, so their contents belong
	 * to the latest request only.
	 */
	private TextBuffer responseBuf;
	private TextBuffer requestBuf;
	private TextBuffer requestBodyBuf;
	protected TextBuffer baseUrl;
	private TextBuffer remoteFile;
	/**
	 * A one-shot download address: when set, downloadDocument fetches this address instead of the
	 * library path and then clears it.
	 */
	private TextBuffer versionUrl;
	
	/**
	 * Searched with contains: "DownloadDocument" lifts the output requirement of downloadDocument
	 * and "CopyDocument" lifts the source requirement of validateUpload.
	 */
	private TextBuffer options;
	
	/**
	 * Set by putDocument so that the next sendVermeerRequest attaches the local file or input
	 * stream as upload content.
	 */
	private boolean putPending;
	
	/**
	 * Chooses how lookupLibraryUrl works (a SOAP list lookup or an ASCII filter of the name); it
	 * also decides whether moveDocument resolves its target and whether buildQueryOptions rewrites
	 * the subfolder prefix.
	 */
	private boolean resolveLibraryNames;
	private boolean ignoredFlag;
	
	/**
	 * Parallel per-document lists read by index through applyConfig, where an index outside the
	 * list yields "".
	 */
	private StringList documentFileNames;
	private StringList documentFileRefs;
	private StringList documentCreated;
	private StringList documentModified;
	private StringList documentAuthors;
	private StringList documentCheckedOutBy;
	private StringList documentSourceControlVersions;
	private StringList documentIsFolder;
	private boolean includeOrderById;
	private FieldList documentFields;
	private boolean includeFieldsWithViewId;
	
	/**
	 * Taken from a "<li>status=" line of the last author.dll reply, or 0 when there is no such
	 * line.
	 */
	private int statusCode;
	private boolean allowTransferEventOnly;
	private boolean useDownloadPage;
	/**
	 * When above 0, downloadDocument asks for the file from this byte offset onward through a
	 * Range header.
	 */
	private long rangeStart;
	/**
	 * True only while prepare() runs; its finally block sets it back even when validation fails.
	 */
	public boolean busy;
	/**
	 * Only checkIn and checkOut consult this flag; the other operations always use author.dll.
	 */
	private boolean useSoap;
	
	/**
	 * Same as the two-argument constructor with a null monitor.
	 */
	public SharePointFileClient(Object target) {
		this(target, null);
	}
	
	/**
	 * Every buffer and list must exist before reset() runs, because reset() calls set or clear on
	 * each of them.
	 */
	public SharePointFileClient(Object target, Object monitor) {
		super(monitor);
		
		libraryName = new TextBuffer();
		rawEntry = new TextBuffer();
		subfolder = new TextBuffer();
		pagingId = new TextBuffer();
		scope = new TextBuffer();
		
		docMetaInfo = new TextBuffer();
		docComment = new TextBuffer();
		rowLimit = new TextBuffer();
		libraryNameValue = new TextBuffer();
		viewId = new TextBuffer();
		lastModifiedValue = new TextBuffer();
		queryText = new TextBuffer();
		pagingNext = new TextBuffer();
		documentsList = new Vector();
		documentFieldsList = new Vector();
		
		responseBuf = new TextBuffer();
		requestBuf = new TextBuffer();
		requestBodyBuf = new TextBuffer();
		baseUrl = new TextBuffer();
		remoteFile = new TextBuffer();
		versionUrl = new TextBuffer();
		
		options = new TextBuffer();
		documentFileNames = new StringList();
		documentFileRefs = new StringList();
		documentCreated = new StringList();
		documentModified = new StringList();
		documentAuthors = new StringList();
		documentCheckedOutBy = new StringList();
		documentSourceControlVersions = new StringList();
		documentIsFolder = new StringList();
		documentFields = new FieldList();
		
		if (target instanceof VersionListener)
			this.listener = (VersionListener)target;
		
		reset();
		
		// reset() does not touch these four flags, so after construction they change only through
		// applyConfig.
		this.resolveLibraryNames = true;
		
		this.checkOutToLocal = false;
		this.useSoap = false;
		this.checkInType = -1;
		this.storeDocumentList = false;
	}
	
	/**
	 * Number of versions found by the last listVersions call; 0 before any call and after reset().
	 */
	public int getVersionCount() {
		return documentsList.size();
	}
	
	public String getVersionComments(int documentIndex) {
		return ((DocumentVersion)documentsList.elementAt(documentIndex)).getComments();
	}
	
	public String getVersionCreatedBy(int documentIndex) {
		return ((DocumentVersion)documentsList.elementAt(documentIndex)).getCreatedBy();
	}

	public String getVersionCreated(int documentIndex) {
		return ((DocumentVersion)documentsList.elementAt(documentIndex)).getCreated();
	}

	public int getVersionSize(int documentIndex) {
		return ((DocumentVersion)documentsList.elementAt(documentIndex)).getSize();
	}

	public String getVersionUrl(int documentIndex) {
		return ((DocumentVersion)documentsList.elementAt(documentIndex)).getUrl();
	}

	public String getVersionLabel(int documentIndex) {
		return ((DocumentVersion)documentsList.elementAt(documentIndex)).getVersion();
	}
	
	/**
	 * Holds the local path that serves as the upload source in sendVermeerRequest and as the
	 * download target in downloadDocument, not the server-side name.
	 */
	public String getRemoteFile() {
		return this.remoteFile.getString();
	}
	
	/**
	 * Returns the same value as getRemoteFile.
	 */
	public String getRemoteFileName() {
		return this.remoteFile.getString();
	}
	
	/**
	 * Returns the unresolved name; use resolveLibrary for the segment that goes into request
	 * paths.
	 */
	protected String getLibrary() {
		return this.libraryName.getString();
	}
	
	/**
	 * Looks the name up only while the cache is empty and falls back to the raw name when the
	 * lookup finds nothing. For example, a list titled "Shared Documents" whose default view lives
	 * under ".../Documents/Forms/" resolves to "Documents".
	 */
	private String resolveLibrary() throws ProtocolException {
		if (this.libraryNameValue.length() == 0) {
			lookupLibraryUrl(this.libraryName.getString(), this.libraryNameValue);
			if (this.libraryNameValue.length() == 0)
				this.libraryNameValue.set(this.libraryName.getString());
			}
		return this.libraryNameValue.getString();
		}
	
	public void setRemoteFile(String remoteFile) {
		this.remoteFile.set(remoteFile);
	}
	
	/**
	 * Replaces the whole option string; later checks look for substrings in it.
	 */
	public void setOptions(String hint) {
		this.options.set(hint);
	}
	
	/**
	 * Keeps pagingNext in step with the id. An empty id clears the token. With an existing token,
	 * the text after "p_ID=" up to the next "&" is swapped, so "Paged=TRUE&p_ID=10&View=x" becomes
	 * "Paged=TRUE&p_ID=25&View=x" for id "25". With no token yet, it builds "Paged=TRUE&p_ID=25".
	 */
	public void setPagingId(String pagingId) {
		this.pagingId.set(pagingId);
		if (this.pagingId.length() == 0) {
			this.pagingNext.clear();
		} else if (this.pagingNext.length() > 0) {
			TextBuffer tmp = new TextBuffer();
			int pos = this.pagingNext.indexOf("p_ID=")+5;
			tmp.set(this.pagingNext.getString());
			this.pagingNext.keepRange(0, pos);
			this.pagingNext.append(pagingId);
			// A tail after the old id exists only when an "&" follows it; otherwise the token ends
			// with the new id.
			pos = tmp.indexOf("&", pos);
			if (pos > 0) {
				tmp.keepFrom(pos);
				this.pagingNext.append(tmp.getString());
			}
		} else {
			this.pagingNext.append("Paged=TRUE&p_ID=");
			this.pagingNext.append(pagingId);
		}
	}
	
	/**
	 * Clears per-request state and results but keeps connection-level choices such as useSoap,
	 * checkInType, options, docMetaInfo, docComment, rowLimit, versionUrl and the cached
	 * libraryNameValue.
	 */
	@Override
	public void reset() {
		super.reset();
		this.remoteFile.clear();
		this.baseUrl.set("");
		this.libraryName.set("");
		this.rawEntry.set("");
		this.subfolder.set("");
		this.pagingId.set("");
		this.scope.set("");
		this.documentsList.clear();
		this.documentFieldsList.clear();
		this.documentFields.clear();
		this.responseBuf.set("");
		this.requestBuf.set("");
		this.requestBodyBuf.set("");
		this.viewId.set("");
		this.queryText.set("");
		this.pagingNext.clear();
		this.documentFileNames.clear();
		this.documentFileRefs.clear();
		this.documentCreated.clear();
		this.documentModified.clear();
		this.documentAuthors.clear();
		this.documentCheckedOutBy.clear();
		this.documentSourceControlVersions.clear();
		this.documentIsFolder.clear();
		this.putPending = false;
		this.includeOrderById = true;
		this.ignoredFlag = false;
		this.includeFieldsWithViewId = false;
		this.allowTransferEventOnly = false;
		this.useDownloadPage = false;
		this.busy = false;
		this.statusCode = 0;
		this.rangeStart = 0;
		this.documentIndex = -1;
		// Default set of list columns requested by SOAP list queries, as one comma-separated
		// string.
		this.viewFields.set("LinkFilename,Created Date,Last Modified,Editor,CheckoutUser,owshiddenversion,FSObjType");
	}
	
	/**
	 * Rejects an empty reply, records the status code and throws when the server reports a
	 * message. Numeric character references lose their "#" before entity decoding.
	 */
	private void checkResponse(String response) throws ProtocolException {
		if (lengthOf(response) == 0)
			throw OperationErrorFactory.error("Request error, empty http response.");
		
		response = StringUtils.decodeEntities(response.replaceAll("&#", "&"));
		
		TextBuffer buf = new TextBuffer();
		buf.set(response);
		
		TextBuffer tmp = new TextBuffer();
		tmp.set(response);
		// A match at index 0 is ignored because the check is p > 0. For "…<li>status=12\n…", the
		// text between the marker and the newline gives statusCode 12.
		int p = tmp.indexOf("<li>status=");
		
		if (p > 0) {
			tmp.keepRange(p + 11, tmp.indexOf('\n', p));
			this.statusCode = tmp.toInt();
		} else {
			this.statusCode = 0;
		}
		
		// The text after "msg=" up to the end of its line becomes the exception message;
		// statusCode is already stored by then.
		int pos = buf.indexOf("msg=");
		
		if (pos > 0) {
			buf.keepRange(pos + 4, buf.indexOf('\n', pos));
			throw OperationErrorFactory.error(buf.getString());
		}
	}
	
	/**
	 * Sends one author.dll POST. It restores a fresh request through the parent's resetRequest
	 * (bypassing this class's override), applies credentials, the vermeer content type, connection
	 * and proxy settings, and attaches the upload when putPending is set. The reply text is copied
	 * into responseBuf.
	 */
	private void sendVermeerRequest(TextBuffer requestBuf, TextBuffer responseBuf) throws ProtocolException {
		super.resetRequest();
		setHttpMethod(1);
		applyUser(getUser());
		applyPassword(getPassword());
		setContentType("application/x-vermeer-urlencoded");
		setHeader("X-Vermeer-Content-Type", "application/x-vermeer-urlencoded");
		setResultCode(0);
		applyConnectionSettings();
		applyProxySettings();
		
		// The local path takes priority over an input stream; without either, only the form body
		// is sent.
		if (putPending) {
			if (this.remoteFile.length() > 0) {
				setUploadFile(getRemoteFile());
				setUploadMode(false);
			} else if (getInputStream() != null) {
				setInputStream(getInputStream());
				setUploadMode(false);
			}
		}
		
		setPostData(requestBuf.getBytes());
		
		// An explicit authorUrl wins. Otherwise the endpoint is built from siteUrl, which must end
		// with "/" for the concatenation to form a valid path.
		if (this.authorUrl.length() > 0) {
			setUrl(authorUrl.getString());
			execute(2);
		} else {
			TextBuffer temp = new TextBuffer();
			temp.set(this.siteUrl.getString());
			temp.append("_vti_bin/_vti_aut/author.dll");
			setUrl(temp.getString());
			execute(2);
		}
		responseBuf.set(getResponseText());
		// This is reached only when execute returns, so an exception leaves putPending set for the
		// next request.
		this.putPending = false;
	}
	
	/**
	 * Adds a backslash before each '[' or ']' that does not already follow one, because brackets
	 * delimit lists in the request bodies: "a[1]" becomes "a\[1\]" and "a\[1]" becomes "a\[1\]".
	 * It appends to output without clearing it, so callers pass a new buffer.
	 */
	private void escapeBrackets(String input, TextBuffer output) {
		int p = lengthOf(input);
		
		for (int i = 0; i < p; i++) {
			char c = input.charAt(i);
			
			if (c == '[' || c == ']') {
				char m = '\0';
				
				if ((i > 0))
					m = input.charAt(i-1);
				
				if (m != '\\')
					output.append('\\');
				}
			output.append(c);
			}
		}
	
	/**
	 * Uploads the local file or stream under the given name in the resolved library, overwriting
	 * any existing document, and leaves it checked in.
	 */
	public void putDocument(String remoteFile) throws ProtocolException {
		setAborted(false);
		
		TextBuffer file = new TextBuffer();
		file.set(remoteFile);
		
		prepare();
		
		// Requires a source (a local path, an input stream, or the "CopyDocument" option) and a
		// non-empty target name.
		validateUpload(getRemoteFileName(), remoteFile);
		
		if (file.length() == 0) {
			file.set(getRemoteFileName());
			int p = file.lastIndexOf('\\');
			int p1 = file.lastIndexOf('/');
			
			if ((p != -1) && p > p1) {
				file.removeBefore(p+1);
			} else if ((p1 != -1))
				file.removeBefore(p1+1);	
		} 
		
		// Must be set before sendVermeerRequest, which reads it to attach the content and then
		// clears it.
		this.putPending = true;
		TextBuffer tmp = new TextBuffer();
		escapeBrackets(file.getString(), tmp);
		
		// The path inside document_name is the resolved library + "/" + the bracket-escaped name;
		// meta_info and comment come from the DocMetaInfo and DocComment settings.
		this.requestBodyBuf.set("method=put+document%3a5%2e0%2e2%2e6738&service_name=&document=[document_name=");
		this.requestBodyBuf.appendEncoded(resolveLibrary());
		this.requestBodyBuf.appendEncoded("/");
		this.requestBodyBuf.appendEncoded(tmp.getString());
		this.requestBodyBuf.append(";meta_info=[");
		this.requestBodyBuf.appendUrlEncoded(this.docMetaInfo.getString());
		this.requestBodyBuf.append("]]&put_option=overwrite&comment=");
		this.requestBodyBuf.appendUrlEncoded(this.docComment.getString());
		this.requestBodyBuf.append("&keep_checked_out=false\n");
		
		this.requestBuf.set(this.requestBodyBuf.getString());
		
		sendVermeerRequest(this.requestBuf, this.responseBuf);
		
		checkResponse(this.responseBuf.getString());
		}
	
	/**
	 * Creates one folder at library/directoryUrl, marked browsable and scriptable through
	 * meta_info.
	 */
	public void createDirectory(String directoryUrl) throws ProtocolException {
		prepare();
		
		if (lengthOf(directoryUrl) <= 0)
			throw OperationErrorFactory.required("The input '{0}' must be specified.", "Name");
		
		TextBuffer tmp1 = new TextBuffer();
		escapeBrackets(directoryUrl, tmp1);
		this.requestBodyBuf.clear();
		this.requestBodyBuf.append("method=create+url-directories%3a5%2e0%2e2%2e6738&urldirs=[[url=");
		this.requestBodyBuf.appendEncoded(this.resolveLibrary());
		this.requestBodyBuf.appendEncoded("/");
		this.requestBodyBuf.appendEncoded(tmp1.getString());
		this.requestBodyBuf.append(";meta_info=[vti_isbrowsable;BR|true;");
		this.requestBodyBuf.append("vti_isscriptable;BR|true]]]");
		this.requestBuf.set(this.requestBodyBuf.getString());
		sendVermeerRequest(this.requestBuf, this.responseBuf);
		checkResponse(this.responseBuf.getString());
		}

	/**
	 * When a local path is set, the file is uploaded under remoteFileName first, so the check-in
	 * applies to the new content. The check-in then goes through SOAP or author.dll depending on
	 * useSoap.
	 */
	public void checkIn(String remoteFileName, String comment) throws ProtocolException {
		prepare();
		
		if (remoteFileName == null || remoteFileName.length() == 0)
			throw OperationErrorFactory.error("The value of the {0} input provided is invalid.", "RemoteFile");
		
		// putDocument runs prepare and validateUpload again and throws before any check-in when
		// the upload fails.
		if (this.remoteFile.length() != 0)
			putDocument(remoteFileName);
		
		if (this.useSoap) {
			checkInSoap(remoteFileName, comment, this.checkInType);
			return;
		}
		
		TextBuffer tmp = new TextBuffer();
		escapeBrackets(remoteFileName, tmp);
		this.requestBodyBuf.set("method=checkin+document%3a5%2e0%2e2%2e6738&document_name=");
		this.requestBodyBuf.appendEncoded(resolveLibrary());
		this.requestBodyBuf.appendEncoded("/");
		this.requestBodyBuf.appendEncoded(tmp.getString());
		this.requestBodyBuf.append("&comment=");
		this.requestBodyBuf.appendEncoded(comment);
		this.requestBodyBuf.append("&keep_checked_out=false\n");
		this.followRedirects = false;
		sendVermeerRequest(this.requestBodyBuf, this.responseBuf);
		checkResponse(this.responseBuf.getString());
		}

	/**
	 * Builds an absolute page URL as siteUrl + URL-encoded library + "/" + URL-encoded name and
	 * calls CheckInFile on the lists endpoint. beginSoapRequest fills checkInFilePath, which
	 * callSoap then receives as its second argument.
	 */
	private void checkInSoap(String remoteFileName, String comment, int checkInType) throws ProtocolException {
		TextBuffer checkInFilePath = new TextBuffer();
		TextBuffer remotePageUrl = new TextBuffer();
		TextBuffer checkInputCodeAsString = new TextBuffer();
		TextBuffer tmp = new TextBuffer();
		checkInputCodeAsString.set(checkInType);
		
		remotePageUrl.set(this.siteUrl.getString());
		remotePageUrl.appendUrlEncoded(this.resolveLibrary());
		remotePageUrl.append("/");
		remotePageUrl.appendUrlEncoded(remoteFileName);
		
		resetSoapParams();
		beginSoapRequest("CheckInFile", checkInFilePath);
		
		addSoapParam("pageUrl", remotePageUrl.getString());
		addSoapParam("comment", comment);
		
		// A checkInType of -1 means no type is sent.
		if (checkInType != -1)
			addSoapParam("CheckinType", checkInputCodeAsString.getString());
			
		callSoap(this.listsUrl.getString(), checkInFilePath.getString());
	}
	
	/**
	 * Checks a document out, using SOAP CheckOutFile when useSoap is on and the author.dll
	 * checkout method otherwise; only the SOAP form uses checkOutToLocal and LastModified.
	 */
	public void checkOut(String remoteFile) throws ProtocolException {
		prepare();
		
		if (this.useSoap) {
			checkOutSoap(remoteFile, this.checkOutToLocal, this.lastModifiedValue.getString());
			return;
		}
		
		TextBuffer tmp = new TextBuffer();
		escapeBrackets(remoteFile, tmp);
		this.requestBodyBuf.set("method=checkout+document%3a5%2e0%2e2%2e6738&document_name=");
		this.requestBodyBuf.appendEncoded(this.resolveLibrary());
		this.requestBodyBuf.appendEncoded("/");
		this.requestBodyBuf.appendEncoded(tmp.getString());
		this.followRedirects = false;
		sendVermeerRequest(this.requestBodyBuf, this.responseBuf);
		checkResponse(this.responseBuf.getString());
		}
	
	/**
	 * The page URL is built as in checkInSoap; checkoutToLocal goes as the literal "true" or
	 * "false".
	 */
	private void checkOutSoap(String pageUrl, boolean checkOutToLocal, String lastModified) throws ProtocolException {
		TextBuffer checkingInfile = new TextBuffer();
		TextBuffer remotePageUrl = new TextBuffer();
		TextBuffer lastModifiedAsString = new TextBuffer();
		
		remotePageUrl.set(this.siteUrl.getString());
		remotePageUrl.appendUrlEncoded(this.resolveLibrary());
		remotePageUrl.append("/");
		remotePageUrl.appendUrlEncoded(pageUrl);
		
		resetSoapParams();
		beginSoapRequest("CheckOutFile", checkingInfile);
		addSoapParam("pageUrl", remotePageUrl.getString());
		addSoapParam("checkoutToLocal", checkOutToLocal ? "true" : "false");
		addSoapParam("lastmodified", lastModified);
			
		callSoap(this.listsUrl.getString(), checkingInfile.getString());
	}
	
	/**
	 * Releases a check-out through author.dll's uncheckout method; the name is bracket-escaped and
	 * placed under the resolved library.
	 */
	public void undoCheckOut(String remoteFileName) throws ProtocolException {
		prepare();
		
		if (remoteFileName.length() == 0)
			throw OperationErrorFactory.error("The value of the {0} input provided is invalid.", "RemoteFile");
		
		TextBuffer tmp = new TextBuffer();
		escapeBrackets(remoteFileName, tmp);
		this.requestBodyBuf.set("method=uncheckout+document%3a5%2e0%2e2%2e6738&rlsshortterm=false&document_name=");
		this.requestBodyBuf.appendEncoded(this.resolveLibrary());
		this.requestBodyBuf.appendEncoded("/");
		this.requestBodyBuf.appendEncoded(tmp.getString());
		this.followRedirects = false;
		sendVermeerRequest(this.requestBodyBuf, this.responseBuf);
		checkResponse(this.responseBuf.getString());
		}
	
	/**
	 * Sends a remove request whose url_list holds exactly one path, library/name.
	 */
	public void deleteDocument(String remoteFileName) throws ProtocolException {
		prepare();
		
		if (remoteFileName.length() == 0)
			throw OperationErrorFactory.error("The value of the {0} input provided is invalid.", "RemoteFile");
		
		TextBuffer tmp = new TextBuffer();
		escapeBrackets(remoteFileName, tmp);
		this.requestBodyBuf.set("method=remove+documents%3a5%2e0%2e2%2e6738&url_list=[");
		this.requestBodyBuf.appendEncoded(this.resolveLibrary());
		this.requestBodyBuf.appendEncoded("/");
		this.requestBodyBuf.appendEncoded(tmp.getString());
		this.requestBodyBuf.append("]");
		this.followRedirects = false;
		sendVermeerRequest(this.requestBodyBuf, this.responseBuf);
		checkResponse(this.responseBuf.getString());
		}
	
	/**
	 * The parameter names the document in the library; the bytes go to the output stream if one is
	 * set, otherwise to the local path from getRemoteFile. Unless "DownloadDocument" is in options
	 * or allowTransferEventOnly is on, one of those two destinations is required.
	 */
	public void downloadDocument(String localFile) throws ProtocolException {
		prepare();
		
		if (!this.options.contains("DownloadDocument") && !this.allowTransferEventOnly) {
			if (this.remoteFile.length() == 0 && getOutputStream() == null)
				throw OperationErrorFactory.required("The input '{0}' must be specified.", "File");
			}
		
		if (localFile.length() == 0)
			throw OperationErrorFactory.error("The value of the {0} input provided is invalid.", "RemoteFile");
		
		super.resetRequest();
		setHttpMethod(1);
		applyUser(getUser());
		applyPassword(getPassword());
		applyConnectionSettings();
		applyProxySettings();
		boolean resetRequestHeaders = false;
		// An open-ended range such as "bytes=1024" asks for everything from that offset; the
		// finally block removes the header so later requests do not carry it.
		if (this.rangeStart > 0) {
			setHeader("Range", "bytes=" + this.rangeStart);
			resetRequestHeaders = true;
		}
		if (super.getOutputStream() != null)
			super.setOutputStream(super.getOutputStream());
		else
			super.setOutputFile(getRemoteFile());
		
		// A set versionUrl is fetched as-is. Otherwise the address is siteUrl + library + "/" +
		// name, or the _layouts/download.aspx page with that path URL-encoded into SourceUrl when
		// the auth mode is 7 or UseDownloadPage is on.
		if (this.versionUrl.length() == 0) {
			this.requestBodyBuf.set(this.siteUrl.getString());
			if (getAuthMode() != 7 && !this.useDownloadPage) {
				this.requestBodyBuf.appendEncoded(resolveLibrary());
				this.requestBodyBuf.append("/");
				this.requestBodyBuf.appendEncoded(localFile);
			} else {
				this.requestBodyBuf.append("_layouts/download.aspx?SourceUrl=");
				this.requestBodyBuf.appendUrlEncoded(resolveLibrary() + "/" + localFile);
			}
		} else
			this.requestBodyBuf.set(this.versionUrl);
		
		this.followRedirects = false;
		setUrl(this.requestBodyBuf.getString());	
		setListener(this.listener);
		try{
			execute(1);
		}finally{
			if(resetRequestHeaders){
				setHeader("Range", (String) null);
			}
		}
		// This and the reset of the output file run only after a successful execute.
		if (this.versionUrl.length() > 0)
			this.versionUrl.clear();
		super.setOutputFile(null);
	}
		
	/**
	 * The name is the local source path; it may be empty only when an input stream exists or
	 * "CopyDocument" is in options. The document name may never be empty.
	 */
	private void validateUpload(String name, String document) throws ProtocolException {
		if ((!this.options.contains("CopyDocument")) && name.length() == 0 && getInputStream() == null)
			throw OperationErrorFactory.required("The input '{0}' must be specified.", "File");
		
		if (document.length() == 0)
			throw OperationErrorFactory.error("The value of the {0} input provided is invalid.", "RemoteFile");
	}
	
	/**
	 * Runs validate(), requires a library name, and resolves and caches libraryNameValue the same
	 * way resolveLibrary does, so later path building does not trigger a lookup.
	 */
	private void prepare() throws ProtocolException {
		this.busy = true;

		try {
			validate();
			
			if (this.libraryName.length() == 0)
				throw OperationErrorFactory.required("The input '{0}' must be specified.", "Library");
			
			if (this.libraryNameValue.length() == 0) {
				lookupLibraryUrl(this.libraryName.getString(), this.libraryNameValue);
				if (this.libraryNameValue.length() == 0)
					this.libraryNameValue.set(this.libraryName.getString());
				}
		} finally {
			this.busy = false;
		}
	}
	
	/**
	 * The cache is dropped only when the name really changes, so setting the same name again keeps
	 * the resolved value and avoids another list lookup.
	 */
	public void setLibrary(String libraryName) {
		if (compare(libraryName, this.libraryName.getString()) != 0) {
			this.libraryNameValue.clear();
			this.libraryName.set(libraryName);
		}
	}
	
	/**
	 * Unlike setLibrary, this keeps libraryNameValue, so request paths go on using the previously
	 * resolved segment.
	 */
	public void assignLibrary(String libraryName) {
		this.libraryName.set(libraryName);
	}
	
	/**
	 * A move with docopy=true; desc becomes the new document name.
	 */
	public void copyDocument(String sourceUrl, String targetUrl, String desc) throws ProtocolException { 
		moveDocument(sourceUrl, targetUrl, desc, true);
	}
	
	/**
	 * Finds one document by file name with GetListItems and returns its Id, FileRef and, when
	 * present, its document-id fields. For "a/b/file.docx", the folder query uses siteUrl +
	 * library + "/a/b" and the filter matches LinkFilename "file.docx". A path without "/" leaves
	 * subfolder as it was. The table is empty when no item matches.
	 */
	public Hashtable<String, String> getDocumentInfo(String sPath) throws ProtocolException {
		TextBuffer tmp = new TextBuffer();
		TextBuffer resultBuf = new TextBuffer();
		TextBuffer idBuf = new TextBuffer();
		TextBuffer tokenBuf = new TextBuffer();
		TextBuffer auxBuf = new TextBuffer();
		
		Hashtable<String, String> tbl = new Hashtable<String, String>();
		
		resetSoapParams();
		String fPath = sPath.substring(0,(sPath.lastIndexOf("/")<0?0:sPath.lastIndexOf("/")));
		if(!StringUtils.isEmpty(fPath)){
	  		this.subfolder.set(this.siteUrl.getString());
	  		this.subfolder.append(resolveLibrary());
	  		this.subfolder.append("/");
	  		this.subfolder.append(fPath);
	  	}
		buildQueryOptions(auxBuf);
		resultBuf.set("<Query><Where><Eq><FieldRef Name='LinkFilename'/><Value Type='Text'>");
		resultBuf.appendXmlEscaped(sPath.substring(sPath.lastIndexOf("/")+1));
		resultBuf.append("</Value></Eq></Where></Query>");
		beginSoapRequest("GetListItems", tmp);
		addSoapParam("listName", this.getLibrary());
		addSoapXmlParam("queryOptions", auxBuf.getString());
		addSoapXmlParam("query", resultBuf.getString());
		setParseResponse(true);
		// The second argument selects each row element under rs:data as one entry of listItems.
		callSoap(this.listsUrl.getString(), "/soap:Envelope/soap:Body/GetListItemsResponse/GetListItemsResult/listitems/rs:data/*/");
		
		if(this.listItems.size() > 0){
			PropertyBag s = this.listItems.get(0);
			
			tbl.put("Id",s.get("ows_ID"));
			
			String fileRef = s.get("ows_FileRef");
			
			// Drops the "<id>;#" prefix, so "12;#Docs/a.txt" becomes "Docs/a.txt".
			if(StringUtils.contains(fileRef, ";#", false))
				fileRef = fileRef.substring(fileRef.indexOf(";#")+2);
			tbl.put("FileRef", fileRef);
			
			// MetaInfo holds one "key:value" entry per line; the two document-id keys are picked
			// out by prefix.
			idBuf.set(s.get("ows_MetaInfo"));
			if(idBuf.length()>0){ // Metadata
				// Now parse the fields
				StringTokenizer token = new StringTokenizer(idBuf.getString(),"\r\n");
				while(token.hasMoreTokens()){
					tokenBuf.set(token.nextToken());
					if(tokenBuf.startsWith("_dlc_DocId:")){
						// Offset 14 skips the 11-character "_dlc_DocId:" key plus the three
						// characters that follow it.
						tokenBuf.keepFrom(14);
						tbl.put("DocumentId", tokenBuf.getString());
					}
					else if(tokenBuf.startsWith("_dlc_DocIdUrl:")){
						// Offset 17 skips the 14-character key plus three more characters; the
						// value ends at the first ", ", which separates the address from the text
						// after it.
						tokenBuf.keepRange(17, tokenBuf.indexOf(", "));
						tbl.put("DocumentIdUrl", tokenBuf.getString());
					}
				}
			}
			else{
				// Without MetaInfo, the column holds "address, id"; both values are stored only
				// when the separator is present.
				String docIdUrl = s.get("ows__dlc_DocIdUrl");
				if(!StringUtils.isEmpty(docIdUrl)){
					if(StringUtils.contains(docIdUrl, ", ", false)){
						String [] fields = StringUtils.split(docIdUrl, ", ");
						tbl.put("DocumentIdUrl", fields[0]);
						tbl.put("DocumentId", fields[1]);
					}
				}
			}
		}
		return tbl;
	}

	
	/**
	 * Lists every stored version of one document through GetVersions. Each result row becomes a
	 * DocumentVersion, which is appended to documentsList and reported through fireVersion. The
	 * list is cleared first, so a failed call leaves it empty.
	 */
	public void listVersions(String remoteFileName) throws ProtocolException {
		TextBuffer tmp = new TextBuffer();
		TextBuffer tmp2 = new TextBuffer();
		TextBuffer tmp3 = new TextBuffer();
		
		prepare();
		
		this.documentsList.clear();
		
		resetSoapParams();
		beginSoapRequest("GetVersions", tmp);
		tmp2.set(this.resolveLibrary());
		
		// Ensures exactly one "/" between the library and the encoded file name.
		if (!tmp2.endsWith("/"))
			tmp2.append("/");
		
		tmp2.appendEncoded(remoteFileName);
		addSoapParam("fileName", tmp2.getString());
		setParseResponse(true);
		
		// Two result paths joined by ";", built from the request path that beginSoapRequest
		// returned, select the results element and each result row.
		callSoap(this.versionsUrl.getString(), tmp.getString() +"/results;"+ tmp.getString() +"/results/result");
		
		for (int i = 0; i<listItems.size(); i++) {
			DocumentVersion tmpDocument = new DocumentVersion();
			currentItem = listItems.get(i);
			
			tmpDocument.setVersion(getAttribute("version"));
			
			tmpDocument.setUrl(getAttribute("url"));
			
			tmpDocument.setCreatedBy(getAttribute("createdBy"));
			tmpDocument.setComments(getAttribute("comments"));
			tmpDocument.setCreated(getAttribute("createdRaw"));
			// parseNumber converts the size attribute text into the number stored in the version's
			// size field.
			tmpDocument.setSize(parseNumber(getAttribute("size")));
			
			this.documentsList.add(tmpDocument);
			fireVersion(remoteFileName, 
					tmpDocument.getVersion(), 
					tmpDocument.getCreatedBy(),
					tmpDocument.getSize(), 
					tmpDocument.getUrl(), 
					tmpDocument.getComments());
			}
		}
	
	/**
	 * The bracket-escaped name goes into url_list without the library prefix and without encoding,
	 * and with hidden documents and link info requested. Errors surface through checkResponse.
	 */
	public void requestDocsMetaInfo(String remoteFile) throws ProtocolException {
		prepare();
		
		TextBuffer tmp = new TextBuffer();
		
		if (lengthOf(remoteFile) == 0)
			throw OperationErrorFactory.error("The document name you provided is invalid.");
		
		escapeBrackets(remoteFile, tmp);
		
		this.requestBodyBuf.set("method=getDocsMetaInfo:");
		
		this.requestBodyBuf.append("&url_list=[");
		this.requestBodyBuf.append(tmp.getString());
		this.requestBodyBuf.append("]");
		this.requestBodyBuf.append("&listHiddenDocs=true&listLinkInfo=true");
		this.requestBodyBuf.append("\n");
		
		this.requestBuf.set(this.requestBodyBuf.getString());
		this.followRedirects = false;
		sendVermeerRequest(this.requestBuf, this.responseBuf);
		checkResponse(this.responseBuf.getString());
		}

	/**
	 * The reply is left in responseBuf without passing through checkResponse, so a server message
	 * does not raise an exception here.
	 */
	public void requestDocument(String remoteFile) throws ProtocolException {
		prepare();
		
		TextBuffer tmp = new TextBuffer();
		
		if (lengthOf(remoteFile) == 0)
			throw OperationErrorFactory.error("The document name you provided is invalid.");
		
		escapeBrackets(remoteFile, tmp);
		
		this.requestBodyBuf.set("method=get document:");
		this.requestBodyBuf.append("&service_name=/");
		this.requestBodyBuf.append("&document_name=");
		this.requestBodyBuf.appendUrlEncoded(this.resolveLibrary());
		this.requestBodyBuf.append("/");
		this.requestBodyBuf.appendUrlEncoded(tmp.getString());
		this.requestBodyBuf.append("&get_option=none");
		this.requestBodyBuf.append("\n");
		
		this.requestBuf.set(this.requestBodyBuf.getString());
		
		sendVermeerRequest(this.requestBuf, this.responseBuf);
	}

	/**
	 * Moves or, when copect is true, copies library/sourceUrl to target/newName. For library
	 * "Docs", source "a.txt", an empty target and new name "b.txt", oldUrl is "Docs/a.txt" and
	 * newUrl is "Docs/b.txt".
	 */
	private void moveDocument(String sourceUrl, String targetUrl, String newName, boolean copect) throws ProtocolException { 
		prepare();
		
		TextBuffer oldUrlBuf = new TextBuffer();
		TextBuffer newUrlBuf = new TextBuffer();
		TextBuffer tmpBuf = new TextBuffer();
		TextBuffer tmpBuf1 = new TextBuffer();
		
		if (lengthOf(sourceUrl) == 0)
			throw OperationErrorFactory.error("The value of the {0} input provided is invalid.", "DocumentName");
	
		if (lengthOf(newName) == 0)
			throw OperationErrorFactory.error("The value of the {0} input provided is invalid.", "NewDocumentName");
	
		escapeBrackets(sourceUrl, tmpBuf1);
		
		oldUrlBuf.set(this.resolveLibrary());
		oldUrlBuf.append("/");
		oldUrlBuf.append(tmpBuf1.getString());
	
		// An empty target keeps the document in the resolved library.
		if ((targetUrl == null) || (targetUrl.length() == 0)) {
			newUrlBuf.set(this.resolveLibrary());
		} else {
			if (!this.resolveLibraryNames) {
				newUrlBuf.set(targetUrl);
			} else {
				TextBuffer resolvedBuf = new TextBuffer();
				
				lookupLibraryUrl(targetUrl, resolvedBuf);
		
				newUrlBuf.set(resolvedBuf.getString());
				// The resolved target replaces the cache, so later operations build paths with the
				// target's segment while libraryName keeps the old name.
				this.libraryNameValue = resolvedBuf;
				}
			}
		
		// Only the new name is escaped; a target given directly is used exactly as provided.
		escapeBrackets(newName, tmpBuf);
		newUrlBuf.append("/");
		newUrlBuf.append(tmpBuf.getString());
		this.requestBodyBuf.set("method=move+document%3a5%2e0%2e2%2e6738");
		this.requestBodyBuf.append("&service_name=/");
		this.requestBodyBuf.append("&oldUrl=");
		this.requestBodyBuf.appendEncoded(oldUrlBuf.getString());
		this.requestBodyBuf.append("&newUrl=");
		this.requestBodyBuf.appendEncoded(newUrlBuf.getString());
		this.requestBodyBuf.append("&url_list=[]");
		this.requestBodyBuf.append("&rename_option=findbacklinks");
		this.requestBodyBuf.append("&docopy=");
		this.requestBodyBuf.append(copect ? "true" : "false");
		this.requestBuf.set(this.requestBodyBuf.getString());
		this.followRedirects = false;
		sendVermeerRequest(this.requestBuf, this.responseBuf);
		checkResponse(this.responseBuf.getString());
		}

	/**
	 * Writes the URL segment for a library name into results. In resolving mode, the part before
	 * the first "/" is matched case-insensitively against each list's Title or default-view
	 * folder, and the remainder is appended. "Shared Documents/Reports" with a view under
	 * "/Documents/Forms/" gives "Documents/Reports". Otherwise results gets the name with every
	 * character outside codes 1 to 128 removed, so "Café" becomes "Caf".
	 */
	private void lookupLibraryUrl(String name, TextBuffer results) throws ProtocolException {
		TextBuffer tmpBuf = new TextBuffer();
		TextBuffer tmpPath = new TextBuffer();
		TextBuffer urlPath = new TextBuffer();
		TextBuffer dummy = new TextBuffer();
		TextBuffer dummy1 = new TextBuffer();
		if( this.resolveLibraryNames )	{
			dummy.set(name);
			int pos = dummy.indexOf("/");
			
			if (pos != -1)	{
				dummy1.set(name);
				dummy.keepRange(0, pos);
				dummy1.keepFrom(pos);
			}
			
			resetSoapParams();
			beginSoapRequest("GetListCollection", tmpBuf);
			setParseResponse(true);
			callSoap(this.listsUrl.getString(), tmpBuf.getString() +"/Lists/*/");
			
			for (int i = 0; i<listItems.size(); i++)	{
				currentItem = listItems.get(i);
				
				urlPath.set(getAttribute("DefaultViewUrl"));
				
				tmpPath.set(getAttribute("Title"));
				
				// The folder is the path segment just before the last "/Forms/"; a list whose view
				// URL has no "/Forms/" after position 0 is never matched.
				if (urlPath.indexOf("/Forms/")> 0) {
					urlPath.keepRange(0, urlPath.lastIndexOf("/Forms/"));
					
					urlPath.keepFrom(urlPath.lastIndexOf("/")+1);
				}	else	{
					urlPath.clear();
				}
					
				if ((urlPath.length() > 0) && (tmpPath.equalsIgnoreCase(dummy.getString()) || (urlPath.equalsIgnoreCase(dummy.getString())))) {
					results.set(urlPath.getString());
					// Pushing i past the end stops the loop, so the first matching list wins.
					i = listItems.size() + 1;
				}
			}
			
		if (dummy1.length() > 0)
			results.append(dummy1.getString());
		
		super.setResultCode(getResultCode());
			return;
			}
		
		TextBuffer tmpbuf = new TextBuffer();
		
		results.clear();
		tmpbuf.set(name);
		
		for (int i = 0; i < tmpbuf.length(); i++) {
			char c = tmpbuf.charAt(i);
			
			if (c > 0) {
				if (c <= 128)
					results.append(c);
				}
			}
		}
					
	/**
	 * Builds the QueryOptions XML from subfolder, pagingNext and scope; each part is added only
	 * when its value is non-empty.
	 */
	private void buildQueryOptions(TextBuffer object) throws ProtocolException 
		{
		object.set("<QueryOptions>");
		
		if (this.subfolder.length() > 0) {
			TextBuffer tmp = new TextBuffer();
			
			// A subfolder that starts with the raw library name gets that prefix swapped for the
			// resolved one: "Shared Documents/Reports" becomes "Documents/Reports".
			// encodeFolderPath then rewrites the folder path in tmp before it is appended.
			if (this.subfolder.startsWith(this.getLibrary()) && this.resolveLibraryNames) {
				TextBuffer dummy = new TextBuffer();
				dummy.append(this.subfolder.getString());
				dummy.keepFrom(this.getLibrary().length());
				tmp.append(this.resolveLibrary());
				tmp.append(dummy.getString());
			} else {
				tmp.set(this.subfolder.getString());
				}
		
			object.append("<Folder>");
			encodeFolderPath(tmp);
			object.append(tmp.getString());
			object.append("</Folder>");
		}	
		
		// The paging token is XML-escaped because it goes inside an attribute; scope is inserted
		// as given.
		if (this.pagingNext.length() > 0) {
			object.append("<Paging ListItemCollectionPositionNext=\"");
			object.appendXmlEscaped(this.pagingNext.getString());
			object.append("\" />");
		}
		
		if (this.scope.length() > 0) {
			object.append("<ViewAttributes Scope=\"");
			object.append(scope.getString());
			object.append("\" />");
			}
		
		object.append("</QueryOptions>");
		}
		
	/**
	 * Gets or sets one named setting. Getters return the value as text, setters return "", and
	 * unknown names go to the parent class. Each per-document getter returns "" for an index
	 * outside its list.
	 */
	@Override
	protected String applyConfig(RequestParameter p) throws ProtocolException
		{	
		if (p.hasName("RowLimit")) {
			if (p.isGet())
				return this.rowLimit.getString();
		
			else
				this.rowLimit.set(p.getValue());
		}	else if (p.hasName("RawEntry"))	{
			if (p.isGet()) {
				return this.rawEntry.getString();
			}	else	{
				this.rawEntry.set(p.getValue());
				
				}
		}	else if (p.hasName("Subfolder"))	{
			if (p.isGet())	{
				return this.subfolder.getString();
			}	else	{
				this.subfolder.set(p.getValue());
				}
		}	else if (p.hasName("DocMetaInfo")) {
			if (p.isGet())
				return this.docMetaInfo.getString();
		
			else
				this.docMetaInfo.set(p.getValue());
		}	else if (p.hasName("DocComment")) {
			if (p.isGet())
				return this.docComment.getString();
		
			else
				this.docComment.set(p.getValue());
		}	else if (p.hasName("PagingId"))	{
			if (p.isGet())	{
				return this.pagingId.getString();
			}	else	{
				this.setPagingId(p.getValue());
				}
		}	else if (p.hasName("Scope"))	{
			if (p.isGet())	{
				return this.scope.getString();
			}	else	{
				this.scope.set(p.getValue());
				}
		}	
		else if (p.hasName("VersionURL")) {
			if (p.isGet())
				return this.versionUrl.getString();

			else
				this.versionUrl.set(p.getText());
		}	else if (p.hasName("ResolveLibraryNames")) {
			if (p.isGet())	{
				return "" + this.resolveLibraryNames;
			}	else	{
				this.resolveLibraryNames = p.getBoolean();
			}
		}	else if (p.hasName("LibraryName")) {
			// Reading LibraryName runs prepare, which may perform a SOAP lookup; writing it
			// replaces the cached segment directly without any lookup.
			if (p.isGet()) {	
				prepare();
				return this.libraryNameValue.getString();
			}	else	{
				this.libraryNameValue.set(p.getText());
				}
		}	else if (p.hasName("ViewId"))	{
			if (p.isGet())	{
				return this.viewId.getString();
			}	else	{
				this.viewId.set(p.getValue());
				}
		}	else if (p.hasName("UseSOAP")) {
			if (p.isGet()) {
				return "" + this.useSoap;
			}	else {
				this.useSoap = p.getBoolean();
				}
		}	else if (p.hasName("CheckInType")) {
			if (p.isGet())  {
				return "" + this.checkInType;
			}	else {
				this.checkInType = p.getInt();
				}
		}	else if (p.hasName("CheckOutToLocal")) {
			if (p.isGet()) {
				return "" + this.checkOutToLocal;
				}
				
			else {
				this.checkOutToLocal = (p.getBoolean());
			}
		}	else if (p.hasName("LastModified"))	{
			if (p.isGet())	{
				return "" + this.lastModifiedValue.getString();
				}

			else {
				this.lastModifiedValue.set(p.getText());
				}
		}	else if (p.hasName("StoreDocumentList"))	{
			if (p.isGet()) {
				return "" + this.storeDocumentList;
				}

			else {
				this.storeDocumentList = (p.getBoolean());
				}
		}	else if (p.hasName("DocumentCount"))	{
			if (p.isGet())	{
				return "" + this.documentFileNames.size();
			}
		}	else if (p.hasName("DocumentIndex"))	{
			if (p.isGet()) {
				return this.documentIndex + "";
				}
				
			else {
				documentIndex = p.getInt();
				}
		}	else if (p.hasName("DocumentFileName"))	{
			if (p.isGet())	{
				int i = p.getIndex();
				
				if ((i >= 0) && (i < documentFileNames.size())) {
					return documentFileNames.get(i);
					}

				return "";
				}
		}	else if (p.hasName("DocumentFileReference"))	{
			if (p.isGet())	{
				int i = p.getIndex();
				
				if ((i >= 0) && (i < documentFileRefs.size())) {
					return documentFileRefs.get(i);
					}

				return "";
				}
		}	else if (p.hasName("DocumentCreated")) {
			if (p.isGet()) {
				int i = p.getIndex();
				
				if ((i >= 0) && (i < documentCreated.size())) {
					return documentCreated.get(i);
					}

				return "";
				}
		}	else if (p.hasName("DocumentModified")) {
			if (p.isGet()) {
				int i = p.getIndex();
				
				if ((i >= 0) && (i < documentModified.size())) {
					return documentModified.get(i);
					}

				return "";
				}
		}	else if (p.hasName("DocumentAuthor"))	{
			if (p.isGet())	{
				int i = p.getIndex();
			
				if ((i >= 0) && (i < documentAuthors.size())) {
					return documentAuthors.get(i);
					}
				
				return "";
				}
		}	else if (p.hasName("DocumentCheckedOutBy")) {
			if (p.isGet()) {
				int i = p.getIndex();
				
				if ((i >= 0) && (i < documentCheckedOutBy.size())) {
					return documentCheckedOutBy.get(i);
					}
				
				return "";
				}
		}	else if (p.hasName("DocumentSourceControlVersion")) {
			if (p.isGet())	{
				int i = p.getIndex();
				
				if ((i >= 0) && (i < documentSourceControlVersions.size())) {
					return documentSourceControlVersions.get(i);
					}
				
				return "";
				}
		}	else if (p.hasName("DocumentIsFolder"))	{
			if (p.isGet()) {
				int i = p.getIndex();
				
				if ((i >= 0) && (i < documentIsFolder.size())) {
					return documentIsFolder.get(i);
					}
				
				return "";
				}
		}	else if (p.hasName("IncludeOrderById")) {
			if (p.isGet()) {
				return includeOrderById + "";
				}
	
			// Reached only for a set, because a get has already returned.
			includeOrderById = (p.getBoolean());
		}	else if (p.hasName("DocumentFieldCount"))	{
			if (p.isGet())	{
				if (documentIndex < 0)  {
					return this.documentFields.size() + "";
					}
				
				if (this.documentFieldsList.size() > this.documentIndex) {
					return ((FieldList)documentFieldsList.get(documentIndex)).size() + "";
					}
				
				return "0";
				}
		}	else if (p.hasName("DocumentFieldName")) {
			if (p.isGet()) {
				if (documentIndex < 0) {
					return this.documentFields.getName(p.getIndex());
					}	

				if (this.documentFieldsList.size() > this.documentIndex) {
					return ((FieldList)documentFieldsList.get(documentIndex)).getName(p.getIndex());
					}	

				return "";
				}
		}	else if (p.hasName("DocumentFieldValue"))	{
			if (documentIndex < 0) {
				return this.documentFields.getValue(p.getIndex());
				}	

			if (this.documentFieldsList.size() > this.documentIndex) {
				return ((FieldList)documentFieldsList.get(documentIndex)).getValue(p.getIndex());
				}	
			
			return "";
		}	else if (p.hasName("Query")) {
			if (p.isGet())  {
				return this.queryText.getString();
				}
				
			else {
				this.queryText.set(p.getText());
				}
		}	else if (p.hasName("GetDocsMetaInfo"))	{
			if (!p.isGet()) {
				requestDocsMetaInfo(p.getText());
				}
		}	else if (p.hasName("GetDocument")) {
			if (!p.isGet())  {
				requestDocument(p.getText());
				}
		}	else if (p.hasName("IncludeFieldsWithViewId")) {
			if (p.isGet()) {
				return includeFieldsWithViewId + "";
				}

			includeFieldsWithViewId = (p.getBoolean());
		}	else if (p.hasName("AllowTransferEventOnly")) {
			if (p.isGet()) {
				return allowTransferEventOnly + "";
				}

			allowTransferEventOnly = (p.getBoolean());
		}	else if (p.hasName("UseDownloadPage"))	{
			if (p.isGet()) {
				return useDownloadPage + "";
				}

			useDownloadPage = (p.getBoolean());
		}	else {
			return super.applyConfig(p);
			}
		return "";
		}
	
	/**
	 * Passes one version row to the listener, if there is one.
	 */
	public void fireVersion(String fileName, String version, String modifiedBy, long size, String source, String comments) {
		if (this.listener != null)
			this.listener.onVersion(fileName, version, modifiedBy, size, source, comments);
		}

	// CSOM requests (SharePointFileUpload, a ClientTask): requestSettings holds the next request's content type, headers
	// and body; processFirstRequest sends them to requestUrl with execute(responseType) (2 = POST, response text kept)
	protected TextBuffer webUrl = new TextBuffer();
	/**
	 * Holds the content type, headers, body and authorization of the next request that
	 * processFirstRequest sends.
	 */
	protected ConnectionSettings requestSettings = new ConnectionSettings();
	private String requestUrl = "";
	/**
	 * 2 sends a POST and keeps the response text, 1 is the alternative chosen by
	 * setPostRequest(false).
	 */
	private int responseType = 2;
	/**
	 * Extra attempts after the first failure: 2 allows up to three executions.
	 */
	private int retryCount;

	public void setRequestMode(int mode) { setHttpMethod(mode); }
	public void setPostRequest(boolean post) { this.responseType = post ? 2 : 1; }
	public void setResponseType(int type) { this.responseType = type; }
	public void setRetryCount(int count) { this.retryCount = count; }
	public void setRequestUrl(String url) { this.requestUrl = url; }
	public String getUserName() { return getUser(); }
	public void setUserName(String user) { applyUser(user); }
	/**
	 * Resolves the library on demand through the same cache as the other operations.
	 */
	protected String getDocumentLibrary() throws ProtocolException { return resolveLibrary(); }
	protected void resolveBaseUrl() { this.baseUrl.set(this.siteUrl.getString()); }
	// a web URL given instead of the site's ends with "/"
	protected void resolveWebUrl() {
		if (this.webUrl.length() > 0 && !this.webUrl.endsWith("/"))
			this.webUrl.append("/");
	}

	public void execute() throws Exception {
		processFirstRequest();
	}

	// the settings of a CSOM request carry the client's credentials (SharePointFileUpload sends its form digest request with them)
	@Override
	public void resetRequest() {
		// Copies this client's Authorization header into requestSettings; sendVermeerRequest and
		// downloadDocument call super.resetRequest() directly and skip this step.
		super.resetRequest();
		applyAuthSettings();
		if (requestSettings != null)
			requestSettings.setAuthorization(getHeader("Authorization"));
	}

	public void processFirstRequest() throws Exception {
		// The body is read into bytes once before the loop, so every retry sends the same content.
		byte[] body = requestSettings.getBody() == null ? new byte[0] : StringUtils.readAll(requestSettings.getBody());
		// The loop ends either by returning after a successful execute or by rethrowing once
		// attempt reaches retryCount; with retryCount 0 there is one attempt.
		for (int attempt = 0; ; attempt++) {
			setUrl(this.requestUrl);
			setContentType(requestSettings.getContentType());
			for (java.util.Map.Entry<String, String> h : requestSettings.getHeaders().entrySet())
				setHeader(h.getKey(), h.getValue());
			setPostData(body);
			// The stream is detached only for the duration of execute and restored in finally, on
			// success and on failure alike.
			java.io.InputStream document = getInputStream(); // the document being uploaded in chunks is not sent whole after the body
			setInputStream(null);
			try {
				execute(this.responseType);
				return;
			} catch (ProtocolException e) {
				// Only ProtocolException is retried; any other exception leaves at once.
				if (attempt >= this.retryCount)
					throw e;
			} finally {
				setInputStream(document);
			}
		}
	}

	/**
	 * Returns null, so there is no list of follow-up requests.
	 */
	public java.util.List<Request> getNextRequests() throws Exception {
		return null;
	}
	}

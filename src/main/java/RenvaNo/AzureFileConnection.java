/*
 * Sends Azure Files REST requests for shares, directories, file uploads and downloads, copies and
 * leases, building on BaseConnection. Each public operation queues query parameters and headers,
 * then calls sendPayload. sendPayload builds the URL, turns the header block kept in
 * contentTypeHeader into request headers, and authorizes the request in sendRequest. Authorization
 * uses a shared-key signature, or a preset value from requestBody or the auth helper. It then
 * writes the body and, in a finally block, clears per-request state so queued values do not carry
 * into the next call. Uploads create the file first, and writeChunk then writes each chunk as a
 * range at the URL stored in lastRange. Error replies become CryptoException 603 when they mention
 * AuthenticationFailed and 600 otherwise.
 */
package RenvaNo;

import java.util.Vector;

/**
 * Azure File Connection Class
 **/
public class AzureFileConnection extends BaseConnection implements ChunkListener {
	private Vector metadataEntries;
	private Vector queryParams;
	private Vector extraHeaders;
	private Vector pendingEntries;
	private Vector blockEntries;
	private ByteBuffer accountName;
	private ByteBuffer shareName;
	private ByteBuffer subscriptionId;
	private ByteBuffer resourceGroupName;
	private ByteBuffer copyId;
	private ByteBuffer copyProgress;
	private ByteBuffer copyStatus;
	private ByteBuffer copyStatusDescription;
	/**
	 * Exposed as the CreateShareQuota property; reset to 0.
	 */
	private int shareQuota;
	private boolean deleteSnapshots;
	private ByteBuffer endpoint;
	/**
	 * Either -1 or a value from 1 to 5000, as enforced by setMaxResults; reset to -1.
	 */
	private int maxResults;
	private ByteBuffer fileRange;
	private ChunkBuffer sourceBuffer;
	private ByteBuffer sourceEtag;
	private boolean sendMetadata;
	private boolean sendMetadataOnCopy;
	private ByteBuffer ifMatchCondition;
	private ByteBuffer sharedAccessSignature;
	private ByteBuffer leaseId;
	/**
	 * Holds CRLF-separated "Name: value" lines that parseResponseHeaders turns into request
	 * headers for every request; uploadFile temporarily appends a lease header to it.
	 */
	private ByteBuffer contentTypeHeader;
	private boolean bufferEnabled;
	/**
	 * When non-empty, sendRequest hands this value to the base setRequestBody in place of a
	 * computed signature and adds the backup intent header.
	 */
	private ByteBuffer requestBody;
	private AuthHelper authHelper;
	private OptionSet requestOptions;
	private OptionSet responseOptions;
	private ByteBuffer oauthProfile;
	private ByteBuffer tenantId;
	/**
	 * Set only when the application object implements ChunkListener; onChunk forwards to it and
	 * otherwise does nothing.
	 */
	private ChunkListener listener = null;
	private SignatureBuilder stringToSignBuilder;
	/**
	 * File URL that writeChunk writes its ranges to; uploadFile sets it after creating the file.
	 */
	private ByteBuffer lastRange;

	/**
	 * Every buffer and helper must exist before resetState runs, because resetState calls clear or
	 * reset on them and configures authHelper.
	 */
	public AzureFileConnection(Object application, Object executable) {
		super(application, executable);

		metadataEntries = new Vector<Object>();
		queryParams = new Vector<Object>();
		extraHeaders = new Vector<Object>();
		pendingEntries = new Vector<Object>();
		blockEntries = new Vector<Object>();
		accountName = new ByteBuffer();
		shareName = new ByteBuffer();
		subscriptionId = new ByteBuffer();
		resourceGroupName = new ByteBuffer();
		copyId = new ByteBuffer();
		copyProgress = new ByteBuffer();
		copyStatus = new ByteBuffer();
		copyStatusDescription = new ByteBuffer();
		endpoint = new ByteBuffer();
		fileRange = new ByteBuffer();
		sourceBuffer = new ChunkBuffer();
		sourceEtag = new ByteBuffer();
		ifMatchCondition = new ByteBuffer();
		sharedAccessSignature = new ByteBuffer();
		leaseId = new ByteBuffer();
		contentTypeHeader = new ByteBuffer();
		requestBody = new ByteBuffer();
		oauthProfile = new ByteBuffer();
		tenantId = new ByteBuffer();
		lastRange = new ByteBuffer();

		// Keeps the application as a chunk listener only when it implements the interface, so
		// onChunk needs no cast at call time.
		if (application instanceof ChunkListener) {
			listener = (ChunkListener) application;
		}

		stringToSignBuilder = new SignatureBuilder(executable);
		authHelper = new AuthHelper(null, executable, this);
		authHelper.configure("", "", "");
		requestOptions = new OptionSet(application, executable);
		responseOptions = new OptionSet(application, executable);

		resetState();
	}

	/**
	 * Restores per-connection defaults: maxBlockSize 4194304 bytes (4 × 1024 × 1024, the range
	 * size uploads use), the default endpoint suffix, OAuth profile "files", and empty account,
	 * share, copy, lease and header values.
	 */
	private void resetState() {
		shareQuota = 0;
		deleteSnapshots = false;
		maxBlockSize = 4194304;
		maxResults = -1;
		sendMetadata = false;
		sendMetadataOnCopy = false;
		bufferEnabled = true;
		accountName.clear();
		shareName.clear();
		stringToSignBuilder.reset();
		copyId.clear();
		copyProgress.clear();
		copyStatus.clear();
		copyStatusDescription.clear();
		endpoint.set(".core.windows.net");
		metadataEntries.clear();
		fileRange.clear();
		queryParams.clear();
		extraHeaders.clear();
		pendingEntries.clear();
		sourceBuffer.reset();
		sourceEtag.clear();
		ifMatchCondition.clear();
		sharedAccessSignature.clear();
		blockEntries.clear();
		leaseId.clear();
		lastRange.clear();
		requestBody.clear();  // Explicitly clear requestBody
		contentTypeHeader.clear(); // Also clear contentTypeHeader

		// Re-initialize subscriptionId and resourceGroupName
		subscriptionId.clear();
		resourceGroupName.clear();

		oauthProfile.set("files");  // default
		tenantId.clear();

		// With shared-key auth in use, the helper is reconfigured with empty values so no
		// credentials survive a reset.
		if (useSharedKey) {
			authHelper.configure("", "", "");
		}
	}

	public String getEndpoint() {
		return endpoint.get();
	}

	public void setEndpoint(String value) {
		endpoint.set(value);
		endpoint.trim();
		if (endpoint.length() == 0) {
			endpoint.set(".core.windows.net");
		} else if (endpoint.endsWith("/")) {
			endpoint.substring(0, endpoint.length() - 1);
		}
	}

	private int getMaxResults() {
		return maxResults;
	}

	/**
	 * Rejects anything other than -1 or 1 to 5000 with code 202; for example 0 and 5001 both
	 * throw, while -1 and 5000 pass.
	 */
	private void setMaxResults(int value) {
		if ((value != -1) && (value < 1 || value > 5000)) {
			throw new CryptoException(202, "Valid values for MaxResults are -1 or 1-5000 (inclusive).");
		}
		maxResults = value;
	}

	@Override
	public String getContentType() {
		return contentTypeHeader.get();
	}

	@Override
	public void setContentType(String value) {
		contentTypeHeader.set(value);
	}

	@Override
	public void setRange(String value) {
		rangeHeader.set(value);
	}

	@Override
	public String getRequestBody() {
		return requestBody.get();
	}

	@Override
	public void setRequestBody(String value) {
		requestBody.set(value);
	}

	/**
	 * Accepts only "files" or "shares" and otherwise throws code 202; after accepting, it blanks
	 * the helper's account, key, secret and SAS token, so credentials must be set again.
	 */
	private void setOAuthProfile(String profile) {
		ByteBuffer value = new ByteBuffer();
		value.set(profile);

		if (!value.equals("files") && !value.equals("shares")) {
			throw new CryptoException(202, "Valid values for OAuthProfile.");
		}
		oauthProfile.set(profile);
		authHelper.getCredentials().setAccount("");
		authHelper.getCredentials().setKey("");
		authHelper.getCredentials().setSecret("");
		authHelper.getCredentials().setSasToken("");
	}

	@Override
	public void reset() {
		super.reset();
		resetState();
	}

	/**
	 * Single dispatcher for property reads and writes. A write to a read-only name such as CopyId
	 * fails its branch and falls through to later branches. Names handled here win over
	 * authHelper, and authHelper is asked before the LogLevel and Range branches. Handled writes
	 * end at the final return "".
	 */
	@Override
	protected String getProperty(PropertyRequest request) throws CryptoException {
		if (request.isNamed("APIVersion") && request.isRead()) {
			return "2022-11-02";
		} else if (request.isNamed("CopyId") && request.isRead()) {
			return copyId.get();
		} else if (request.isNamed("CopyProgress") && request.isRead()) {
			return copyProgress.get();
		} else if (request.isNamed("CopyStatus") && request.isRead()) {
			return copyStatus.get();
		} else if (request.isNamed("CopyStatusDesc") && request.isRead()) {
			return copyStatusDescription.get();
		} else if (request.isNamed("CreateShareQuota")) {
			if (request.isRead()) return "" + shareQuota;
			else shareQuota = request.getInt();
		} else if (request.isNamed("DeleteShareSnapshots")) {
			if (request.isRead()) return ((deleteSnapshots) ? "True" : "False");
			else deleteSnapshots = request.getBool();
		} else if (request.isNamed("Endpoint")) {
			if (request.isRead()) return getEndpoint();
			else setEndpoint(request.getString());
		} else if (request.isNamed("FragmentSize") && !request.isRead()) {
			return "";
		} else if (request.isNamed("LastStringToSign") && request.isRead()) {
			return stringToSignBuilder.getLastStringToSign();
		} else if (request.isNamed("MaxResults")) {
			if (request.isRead()) return "" + getMaxResults();
			else setMaxResults(request.getInt());
		} else if (request.isNamed("SendMetadata")) {
			if (request.isRead()) return ((sendMetadata) ? "True" : "False");
			else sendMetadata = request.getBool();
		} else if (request.isNamed("SendMetadataOnCopy")) {
			if (request.isRead()) return ((sendMetadataOnCopy) ? "True" : "False");
			else sendMetadataOnCopy = request.getBool();
		} else if (request.isNamed("SharedAccessSignature")) {
			if (request.isRead()) return sharedAccessSignature.get();
			else sharedAccessSignature.set(request.getString());
		} else if (request.isNamed("SubscriptionID")) {
			if (request.isRead()) return subscriptionId.get();
			else subscriptionId.set(request.getString());
		} else if (request.isNamed("ResourceGroupName")) {
			if (request.isRead()) return resourceGroupName.get();
			else resourceGroupName.set(request.getString());
		} else if (request.isNamed("OAuthProfile")) {
			if (request.isRead()) return oauthProfile.get();
			// Reached only for writes, since a read has already returned.
			setOAuthProfile(request.getString());
		} else if (request.isNamed("TenantID")) {
			if (request.isRead()) return tenantId.get();
			else tenantId.set(request.getString());
		} else if (authHelper != null && authHelper.handles(request)) {
			return (authHelper.getProperty(request));
		} else if (request.isNamed("LogLevel")) {
			if (request.isRead()) return (super.getProperty(request));
			else {
				// A LogLevel write goes to both the auth helper and the base class.
				authHelper.getProperty(request);
				return (super.getProperty(request));
			}
		} else if (request.isNamed("Range")) {
			if (request.isRead()) return rangeHeader.get();
			else rangeHeader.set(request.getString());
		} else {
			return super.getProperty(request);
		}

		return "";
	}

	/**
	 * `length` is the start offset of the range. The end is start + size − 1, with size being the
	 * chunk length or the sourceBuffer size. For example, start 4194304 with a 1000-byte chunk
	 * gives "bytes=4194304-4195303". A zero size gives "bytes=L-L".
	 */
	private void writeRange(String target, long length, ChunkBuffer input) {
		long size;
		long offset;
		long range;
		ByteBuffer buffer = new ByteBuffer();

		size = (input != null) ? input.getLength() : sizeOf(sourceBuffer);
		offset = size;
		if (offset > 0) {
			offset--;
		}
		range = offset + length;
		addQueryParam("comp", "range");
		addHeader("x-ms-write", "update");

		buffer.set("bytes=");
		buffer.appendLong(length);
		buffer.appendChar('-');
		buffer.appendLong(range);
		addHeader("x-ms-range", buffer.get());

		try {
			// The body comes from the chunk, from the buffered sourceBuffer, or is empty with only
			// the length given to the signer; endWrite runs even when sending fails.
			setOffset(size);
			if (input != null) {
				sendPayload(target, 5, input.getData(), input.getLength(), false);
			} else if (isBufferable("")) {
				sendPayload(target, 5, sourceBuffer.getData(), sourceBuffer.getLength(), false);
			} else {
				stringToSignBuilder.setLength(size);
				sendText(target, 5, "");
			}
		} finally {
			endWrite();
		}
	}

	/**
	 * Uses bytesWritten as the range start and then advances it, so chunks must arrive in file
	 * order; two 4194304-byte chunks start at 0 and 4194304.
	 */
	@Override
	protected void writeChunk(ChunkBuffer input, long offset) {
		writeRange(lastRange.get(), bytesWritten, input);
		bytesWritten = bytesWritten + input.getLength();
	}

	/**
	 * With conditional true, names already in urlParams are skipped; sendPayload passes false, so
	 * every queued parameter is added.
	 */
	private void appendQueryParams(boolean conditional) {
		for (int i = 0; i < queryParams.size(); i++) {
			NameValue value = (NameValue) queryParams.get(i);
			if (!conditional || !containsName(urlParams, value.getName())) {
				addQueryParam(value.getName(), value.getValue());
			}
		}
	}

	/**
	 * Normalizes the target, adds the queued parameters, and moves any query string of the target
	 * into urlParams. It then rebuilds the URL from urlParams with encoded names and values joined
	 * by "&" after "?". For "…/f?comp=range", the buffer becomes "…/f" and comp=range returns
	 * through urlParams.
	 */
	private void buildRequestUrl(String target, ByteBuffer buffer) {
		ByteBuffer name = new ByteBuffer();
		ByteBuffer value = new ByteBuffer();
		int pos;
		SplitResult params = new SplitResult();

		buffer.set(target);
		buffer.normalize();

		for (int i = 0; i < queryParams.size(); i++) {
			NameValue entry = (NameValue) queryParams.get(i);
			addQueryParam(entry.getName(), entry.getValue());
		}

		pos = buffer.indexOf('?');
		if (pos > -1) {
			splitInto(buffer.substringFrom(pos + 1), "&", params);
			buffer.substring(0, pos);
			for (int i = 0; i < params.size(); i++) {
				name.set(params.get(i));
				pos = name.indexOf('=');
				// A pair with no "=" or with nothing after it gets an empty value; a pair starting
				// with "=" is skipped.
				if (pos < 0 || pos >= (name.length() - 1)) {
					value.clear();
				} else if (pos > 0) {
					value.set(name.substringFrom(pos + 1));
					value.decodeValue();
					name.substring(0, pos);
				} else {
					continue;
				}
				addQueryParam(name.get(), value.get());
			}
		}

		for (int i = 0; i < urlParams.size(); i++) {
			NameValue pair = (NameValue) urlParams.get(i);
			buffer.appendChar((i > 0) ? '&' : '?');
			buffer.appendEncoded(pair.getName());
			buffer.appendChar('=');
			buffer.appendEncoded(pair.getValue());
		}
	}

	/**
	 * Adds the fixed x-ms-version header and then parses contentTypeHeader line by line. A line
	 * with a colon starts a new header entry. A line without one is appended, after a space, to
	 * the previous entry: "x-ms-meta-a: 1" followed by "  more" gives value "1 more". Such a line
	 * is dropped when no entry precedes it.
	 */
	private void parseResponseHeaders() {
		ByteBuffer buffer = new ByteBuffer();
		int pos;
		HeaderEntry item = null;
		LineTokenizer tok = new LineTokenizer();

		addHeader("x-ms-version", "2022-11-02");

		tok.init(contentTypeHeader.get(), "\r\n");
		tok.setTrimLines(true);
		while (tok.hasMore()) {
			buffer.set(tok.next());
			pos = buffer.indexOf(':');
			if (pos >= 0) {
				item = new HeaderEntry();
				item.setName(buffer.get(), pos);
				buffer.deleteBefore(pos + 1);
				buffer.trim();
				item.setValue(buffer.get());
				requestHeaders.add(item);
			} else if (item != null) {
				buffer.trim();
				item.appendValue(" ");
				item.appendValue(buffer.get());
			}
		}
	}

	/**
	 * Serializes every request header as "Name: value\r\n" and hands the whole block to the base
	 * setContentType.
	 */
	private void writeHeaders() {
		ByteBuffer buffer = new ByteBuffer();
		NameValue pair = null;

		for (int i = 0; i < requestHeaders.size(); i++) {
			pair = (NameValue) requestHeaders.get(i);
			buffer.append(pair.getName());
			buffer.append(": ");
			buffer.append(pair.getValue());
			buffer.append("\r\n");
		}
		super.setContentType(buffer.get());
	}

	/**
	 * Order decides the result: a preset requestBody or a non-empty token returns true first, even
	 * when account and share are set; account plus share, or a SAS, returns false; anything else
	 * returns true.
	 */
	private boolean shouldSkipAuth() {
		if (requestBody.length() > 0) return true;
		if (authHelper.hasCredentials() && authHelper.getCredentials().getToken().length() > 0)
			return true;
		if (shareName.length() > 0 && accountName.length() > 0)
			return false;
		if (sharedAccessSignature.length() > 0) return false;
		return true;
	}

	@Override
	protected void sendPayload(String target, int method, byte[] data, int length, boolean chunked) {
		ByteBuffer buffer = new ByteBuffer();
		// A negative length means the whole array is sent.
		if (length < 0) {
			length = data.length;
		}

		// Only when no body value is preset, auth is skipped and the helper has a pending value:
		// that value is consumed once and passed to the base as the request body.
		if ((requestBody.length() == 0) && shouldSkipAuth() && authHelper.isPending()) {
			authHelper.setPending(false);
			super.setRequestBody(authHelper.getDestination());
		}

		// URL parameters and headers must be complete before sendRequest signs them; writeHeaders
		// runs after it so the intent header that sendRequest may add is included.
		try {
			appendQueryParams(false);
			buildRequestUrl(target, buffer);
			parseResponseHeaders();
			if (length > 0) {
				stringToSignBuilder.setLength(length);
			}
			sendRequest(method, buffer.get());
			writeHeaders();
			super.setPath(buffer.get());
			writeBytes(data, 0, length);
			finishRequest(method, chunked);
		} finally {
			// The stream is always closed and state always cleared, even on failure, so the next
			// request starts without this one's parameters and headers.
			if (!streamed) {
				flushStream();
			}
			closeStream();
			clearState();
		}
	}

	/**
	 * Blanks the base request body, query string, content type and range after each request.
	 */
	@Override
	protected void clearState() {
		super.clearState();
		super.setRequestBody("");
		super.setQueryString("");
		super.setContentType("");
		super.setRange("");
	}

	/**
	 * Acts only when an x-ms-error-code header is present and builds "Server Error [code]: " plus
	 * the formatted body. A failure while reading the body is swallowed. If that leaves the
	 * message empty, nothing is thrown.
	 */
	@Override
	protected void checkErrorCode() {
		ByteBuffer output = new ByteBuffer();
		String code = getHeader("x-ms-error-code");

		if (lengthOf(code) <= 0) return;
		try {
			output.format("Server Error [%s]: ", code);
			output.append(formatBody(readResponseBody()));
		} catch (final Exception ignore) {
		}

		if (output.length() == 0) return;
		if (output.contains("AuthenticationFailed")) {
			throw new CryptoException(603, output.get());
		} else {
			throw new CryptoException(600, output.get());
		}
	}

	/**
	 * Reads /Error/Code and, when present, Message, Reason and HeaderName; code X with message M
	 * and reason R gives "Server Error [X]: M (Reason: R)". Any parse failure yields a fixed
	 * message, and the method always throws.
	 */
	@Override
	protected void parseErrorResponse(ByteBuffer value) {
		ByteBuffer output = new ByteBuffer();

		beginErrorParse();

		try {
			xmlReader.load(value.get());
			xmlReader.parse();
			seekElement("/Error/Code");
			output.format("Server Error [%s]", readText());
			if (hasElement("/Error/Message")) {
				output.append(": ");
				output.append(readText());
			}
			if (hasElement("/Error/Reason")) {
				output.append(" (Reason: ");
				output.append(readText());
				output.appendChar(')');
			}
			if (hasElement("/Error/HeaderName")) {
				output.append(" (HeaderName: ");
				output.append(readText());
				output.appendChar(')');
			}
		} catch (final Exception ignore) {
			output.set("Unable to parse the response error from the received data.");
		}

		if (output.contains("AuthenticationFailed")) {
			throw new CryptoException(603, output.get());
		} else {
			throw new CryptoException(600, output.get());
		}
	}

	@Override
	public void onChunk(int requestId, int length, boolean[] flags) {
		if (listener != null) {
			listener.onChunk(requestId, length, flags);
		}
	}

	/**
	 * Chooses the authorization value. With no requestBody and a non-empty helper destination, it
	 * uses that destination without signing. With neither, it signs the resource path, URL,
	 * parameters and headers for the account and share. With a requestBody, it uses that value.
	 * The two unsigned cases also add the backup intent header.
	 */
	private void sendRequest(int method, String target) {
		ByteBuffer input = new ByteBuffer();
		ByteBuffer signature = new ByteBuffer();

		if (requestBody.length() == 0) {
			if (lengthOf(authHelper.getDestination()) > 0) {
				addHeader("x-ms-file-request-intent", "backup");
				super.setRequestBody(authHelper.getDestination());
				return;
			}
			appendResourcePath(method, input);
			stringToSignBuilder.setAccountAndShare(shareName.get(), accountName.get());
			stringToSignBuilder.build(input.get(), target, urlParams, requestHeaders, signature);
			super.setRequestBody(signature.get());
		} else {
			addHeader("x-ms-file-request-intent", "backup");
			super.setRequestBody(requestBody.get());
		}
	}

	// The storage account, its access key (base64) and the share the paths below are in.
	public void setAccount(String account, String accessKey, String share) {
		accountName.set(account);
		shareName.set(share);
		stringToSignBuilder.setAccessKey(accessKey);
	}

	// https://{account}.file{Endpoint}/{share}/{path}, or {Endpoint}/{account}/{share}/{path} when Endpoint is an http(s) address
	private String urlOf(String path) {
		String base = endpoint.get().startsWith("http") ? endpoint.get() + "/" + accountName.get() : "https://" + accountName.get() + ".file" + endpoint.get();
		return base + "/" + shareName.get() + (path.length() > 0 ? "/" + StringUtils.encodeValue(path) : "");
	}

	public void createShare() {
		// The queued restype parameter is consumed by sendPayload and cleared afterwards, so it
		// applies to this request only.
		addQueryParam("restype", "share");
		sendPayload(urlOf(""), 5, new byte[0], 0, false);
	}

	public void createDirectory(String path) {
		addQueryParam("restype", "directory");
		sendPayload(urlOf(path), 5, new byte[0], 0, false);
	}

	// Creates the file and writes data to it in ranges of MaxBlockSize bytes; a lease held here goes with the writes.
	public void uploadFile(String path, byte[] data) {
		// Appending the lease header to the header block means both the create request and every
		// range write carry it; the finally block restores the caller's header block even on
		// failure.
		String headers = contentTypeHeader.get();
		if (leaseId.length() > 0)
			contentTypeHeader.set(headers + "\r\nx-ms-lease-id: " + leaseId.get());
		try {
			addHeader("x-ms-type", "file");
			addHeader("x-ms-content-length", "" + data.length);
			// The create request sends an empty body and declares the full size through
			// x-ms-content-length; the data follows as ranges.
			sendPayload(urlOf(path), 5, new byte[0], 0, false);
			// Must be set before writeInBlocks, because writeChunk reads it for each range.
			lastRange.set(urlOf(path));
			writeInBlocks(data);
		} finally {
			contentTypeHeader.set(headers);
		}
	}

	public byte[] downloadFile(String path) {
		sendPayload(urlOf(path), 1, new byte[0], 0, false);
		// The response bytes are read after sendPayload has already cleared the request state.
		return getResponseBytes();
	}

	// Copies a file of the share to another path; CopyId and CopyStatus tell the outcome.
	public void copyFile(String source, String target) {
		addHeader("x-ms-copy-source", urlOf(source));
		sendPayload(urlOf(target), 5, new byte[0], 0, false);
		// Both values come from the copy response headers and stay until the next copy or reset.
		copyId.set(getHeader("x-ms-copy-id"));
		copyStatus.set(getHeader("x-ms-copy-status"));
	}

	// Acquires an infinite lease on a file, kept for this connection's writes to it, or releases it.
	public void leaseFile(String path, boolean acquire) {
		addQueryParam("comp", "lease");
		addHeader("x-ms-lease-action", acquire ? "acquire" : "release");
		// Acquire sends duration -1 and stores the returned lease id; release sends the stored id
		// and then clears it.
		addHeader(acquire ? "x-ms-lease-duration" : "x-ms-lease-id", acquire ? "-1" : leaseId.get());
		sendPayload(urlOf(path), 5, new byte[0], 0, false);
		leaseId.set(acquire ? getHeader("x-ms-lease-id") : "");
	}
}

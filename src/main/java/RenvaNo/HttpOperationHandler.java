/*
 * Runs an HTTP request through a SoapRequest and streams the response body into a
 * RepeatElementReader. execute first builds the request with prepareRequest and then calls
 * initRepeatReader, which reads the request context that prepareRequest stored, so that order must
 * hold. Response blocks arrive through onBlock, are decoded as UTF-8 by textDecoder, and come back
 * through write to the reader; a content-type header reaches the reader through onKeyValue. Errors
 * raised inside callbacks are held in error and rethrown only after the request and any output
 * stream are closed. fetchBytes reuses prepareRequest but hands the request to an
 * AttachmentFetcher instead.
 */
package RenvaNo;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The HttpOperationHandler services requests for services that are read
 * through HTTP.
 */
public class HttpOperationHandler implements CharSink,
		Describable, ExtendedQueryHandler {
	/**
	 * Keeps about the first 2 KB of raw response bytes. Blocks are appended while the size is
	 * under 2048, so the last block added can push it past that: 2000 bytes plus a 1000-byte block
	 * gives 3000, and nothing more is kept after that.
	 */
	private final ByteAccumulator byteBuffer = new ByteAccumulator();
	/**
	 * Set from onBlock, where exceptions cannot be thrown back through the request. A later
	 * failure replaces an earlier one.
	 */
	private Exception error;
	private RepeatElementReader repeatReader;
	private RequestContext request;
	private TextDecoder textDecoder = null;
	private SoapRequest httpRequest;
	private OutputStream outputStream;

	@Override
	public void execute(
			RequestContext context) throws ServiceException {
		// The url input is the request target. prepareRequest also stores the context in request,
		// which initRepeatReader then reads.
		prepareRequest(context, context.getInput("url"));
		initRepeatReader(context);
		httpRequest.setListener(this);
		try {
			httpRequest.execute();
		} finally {
			// The request is closed even when execute throws.
			httpRequest.close();
		}

		if (outputStream != null) {
			try {
				// Close failures are ignored, so a stored error or a successful result still goes
				// through.
				outputStream.close();
			} catch (Exception ex) {
			}
		}
		// A stored callback error is thrown here, and the flush below is skipped.
		if (error != null)
			throw ExceptionConverter
					.convert((Throwable) error);

		flushRepeatReader();
	}

	protected void flushRepeatReader()
			throws ServiceException {
		// flush whatever content has been read so far
		repeatReader.flush();
	}

	public byte[] fetchBytes(RequestContext context,
			String url, String attachmentTag) throws ServiceException {
		prepareRequest(context, url);
		AttachmentFetcher fetcher = new AttachmentFetcher();
		return fetcher.fetch(httpRequest, attachmentTag);
	}

	private void prepareRequest(RequestContext context,
			String url) throws ServiceException {

		// Token validation runs before any field of this handler is changed.
		SharepointAuth.validateOAuthToken(context);

		this.request = context;

		// A new decoder is made for each request, and it writes decoded characters back to this
		// object.
		textDecoder = new TextDecoder("UTF8", this);
		ConnectionSettings settings = new ConnectionSettings(request.getProperties(),
				ColumnUtils.getConnectionOptions(request));

		// append the Bearer prefix when an OAuth access token is set
		String token = context.getInput("oauthaccesstoken");
		// An empty or missing token adds no Authorization header here.
		if (!StringUtils.isNullOrEmpty(token))
			settings.setAuthorization("Bearer " + token);

		settings.setUrl(url);
		boolean downloadOp = StringUtils.equalsIgnoreCase(
				request.getInput("operationname"), "DownloadDocument")
				|| StringUtils.equalsIgnoreCase(request.getInput("operationname"),
						"DownloadAttachment");
		if (downloadOp) {
			// the read timeout applies to download operations only
			int readTimeout = StringUtils.toInt(context
					.getInput("ReadTimeout"), -1);
			// A missing or non-numeric ReadTimeout falls back to -1. Zero and negative values
			// leave the timeout setting untouched.
			if (readTimeout > 0)
				settings.setReadTimeout(readTimeout);
		}
		// An output stream set before this call receives the response body.
		if (outputStream != null)
			settings.setOutputStream(outputStream);
		settings.setLogger(FileLogger.of(context));
		httpRequest = new SoapRequest(settings);
	}

	protected void initRepeatReader(
			RequestContext context) throws ServiceException {
		repeatReader = new RepeatElementReader(context);
		repeatReader
				.setEnabled(true);
		repeatReader
				.setDelimitedPaths(delimitedPaths(context));
		repeatReader
				.setSubRepeatElements(subRepeatTags(context));
		// true is passed to toBoolean as the fallback for this flag.
		boolean getAll = StringUtils.toBoolean(request
				.getInput("getAllRepeatElementTags"), true);
		repeatReader
				.setElementPaths(elementPaths(context),
						request.getInput("repeatelementxpath"), getAll);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<String> subRepeatTags(
			RequestContext context) throws ServiceException {
		PropertyBag props = context.getProperties();
		int count = props.count("subrepeatelement");
		ArrayList names = new ArrayList();
		// Empty subrepeatelement values are dropped; the rest keep their property index order.
		for (int i = 0; i < count; i++) {
			String value = props.get("subrepeatelement", i);
			if (!StringUtils.isNullOrEmpty(value))
				names.add(value);
		}
		return names;
	}

	@SuppressWarnings("unchecked")
	private Hashtable delimitedPaths(
			RequestContext context) throws ServiceException {
		return readPairs(context.getProperties(), "delimitedpath",
				"delimitedname");
	}

	@SuppressWarnings("unchecked")
	private Hashtable elementPaths(
			RequestContext context) throws ServiceException {
		return readPairs(context.getProperties(), "elementpath",
				"elementname");
	}

	@SuppressWarnings("unchecked")
	private Hashtable readPairs(PropertyBag props,
			String pathKey, String nameKey)
			throws ServiceException {
		Hashtable table = new Hashtable();
		int count = props.count(pathKey);
		// Paths and names are paired by index. A pair with either side empty is skipped, and a
		// repeated path keeps the later name.
		for (int i = 0; i < count; i++) {
			String path = props.get(pathKey, i);
			String name = props.get(nameKey, i);
			if (StringUtils.isNullOrEmpty(name) || StringUtils.isNullOrEmpty(path))
				continue;
			table.put(path, name);
		}
		return table;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	@Override
	public void onMessage(int i, String s) {
	}

	@Override
	public void onNamedValue(String s, int i, String s1) {
	}

	@Override
	public void onWarning(int i, String s) {
	}

	@Override
	public void onRowCount(int i) {
	}

	@Override
	public void onStatusText(int i, String s) {
	}

	@Override
	public void onKeyValue(String s, String s1) {
		// Only the content-type header is used: it is handed to the repeat reader, and other keys
		// are ignored.
		if (StringUtils.equalsIgnoreCase(s, "content-type"))
			repeatReader.setContentType(s1);
	}

	@Override
	public void onDetail(int i, String s, String s1) {
	}

	@Override
	public void onFlags(String s, boolean flags[]) {
	}

	@Override
	public void onFullRecord(String s, String s1, String s2,
			String s3, String s4, boolean flag) {
	}

	@Override
	public void onBinaryRecord(byte data[], String s, String s1,
			String s2, boolean flags[]) {
	}

	@Override
	public void onLabel(String s) {
	}

	@Override
	public void onIndex(int i) {
	}

	@Override
	public void onNamedIndex(String s, int i, String s1) {
	}

	@Override
	public void onBlock(int i, long val, int j, byte data[]) {
		// Only block type 1 is handled, as response body data; other block types are ignored.
		switch (i) {
		case 1:
			try {
				if (byteBuffer.size() < 2048)
					byteBuffer.append(data);
				// Decoding pushes characters through write into the repeat reader.
				textDecoder.decode(data, 0, data.length);
			} catch (Exception ex) {
				error = ex;
			}
			break;
		}
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void write(char chars[], int i, int j) throws Exception {
		// Receives decoded text from textDecoder and passes it on unchanged.
		repeatReader.write(chars, i, j);
	}
}

package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// Base of the SharePoint SOAP clients (Lists/Views/Versions/UserGroup .asmx) and of the FrontPage RPC/file transfers:
// connection settings and credentials, one HTTP request, the SOAP envelope, and the rows read from the response.
public class SharePointSoapClient {
	public static final String SOAP_NS = "http://schemas.microsoft.com/sharepoint/soap/";

	protected TextBuffer siteUrl = new TextBuffer();
	protected TextBuffer authorUrl = new TextBuffer();
	protected TextBuffer listsUrl = new TextBuffer();
	protected TextBuffer versionsUrl = new TextBuffer();
	protected TextBuffer viewFields = new TextBuffer();
	protected QueryBuilder serviceUrl = new QueryBuilder();
	protected boolean followRedirects = true;
	protected List<PropertyBag> listItems = new ArrayList<PropertyBag>();
	protected PropertyBag currentItem;

	protected Object monitor;
	protected Object handler;
	protected Object listener;
	protected ServiceException error;
	private RequestContext requestContext;
	private ConnectionSettings settings = new ConnectionSettings();
	private String connectionPoolKey;
	private String user;
	private String password;
	private int authScheme = 3;
	private int timeout = 60;
	private final Hashtable<String, String> options = new Hashtable<String, String>();

	// the HTTP request
	private String url;
	private int httpMethod;
	private String contentType;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private byte[] postData;
	private InputStream inputStream;
	private String uploadFile;
	private OutputStream outputStream;
	private String outputFile;
	private String responseText = "";
	private String formsCookie; // the session cookie of Authentication.asmx Login (FORMS)
	private String formsCookieKey; // the site and user of formsCookie
	private long formsCookieExpiry; // when formsCookie's Login times out
	private String cookie; // the name=value of the last response's Set-Cookie (Authentication.asmx Login's session)
	private int resultCode;
	private boolean aborted;

	// the SOAP call
	private String soapMethod;
	private final StringBuilder soapParams = new StringBuilder();
	private boolean parseResponse;
	private String resultPath;
	private boolean parseVersions;
	private final Map<String, String> xmlMaps = new LinkedHashMap<String, String>();

	public SharePointSoapClient() {
		this(null);
	}

	public SharePointSoapClient(Object monitor) {
		this.monitor = monitor;
	}

	public void reset() {
		resetRequest();
		resetSoapParams();
		listItems.clear();
		currentItem = null;
		error = null;
		followRedirects = true;
		resultCode = 0;
		responseText = "";
		aborted = false;
	}

	public void resetRequest() {
		url = null;
		httpMethod = 0;
		contentType = null;
		headers.clear();
		postData = null;
		uploadFile = null;
		outputFile = null;
	}

	public void clearRequest() {
		resetRequest();
	}

	// ---- connection settings and credentials

	public RequestContext getRequestContext() {
		return requestContext;
	}

	public void setRequestContext(RequestContext context) {
		requestContext = context;
	}

	public void setConnectionPoolKey(String key) {
		connectionPoolKey = key;
	}

	public ConnectionSettings getConnectionSettings() {
		return settings;
	}

	public void setConnectionSettings(ConnectionSettings settings) {
		this.settings = settings == null ? new ConnectionSettings() : settings;
	}

	public String getDefaultUrl() {
		return siteUrl.length() > 0 ? siteUrl.getString() : null;
	}

	public boolean needsSiteUrl() {
		return true;
	}

	public String getSiteUrl() {
		return siteUrl.getString();
	}

	// the site URL, kept with a trailing '/'; the service URLs follow it
	public void setSiteUrl(String site) {
		site = site == null ? "" : site.trim();
		if (site.length() > 0 && !site.endsWith("/"))
			site += "/";
		siteUrl.set(site);
		listsUrl.set(site.length() == 0 ? "" : site + "_vti_bin/Lists.asmx");
		versionsUrl.set(site.length() == 0 ? "" : site + "_vti_bin/Versions.asmx");
		if (settings.getUrl() == null || settings.getUrl().length() == 0)
			settings.setUrl(site);
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getAuthUser() {
		return user;
	}

	public String getAuthPassword() {
		return password;
	}

	public void applyUser(String user) {
		this.user = user;
	}

	public void applyPassword(String password) {
		this.password = password;
	}

	public void setTransferUser(String user) {
		this.user = user;
	}

	public void setTransferPassword(String password) {
		this.password = password;
	}

	public String getCookie() {
		return cookie;
	}

	// 0 basic, 1 digest, 2 proprietary, 3 none, 4 NTLM, 5 negotiate, 7 SharePoint Online cookies
	public void setAuthScheme(int scheme) {
		authScheme = scheme;
	}

	public int getAuthMode() {
		return authScheme;
	}

	public void validate() throws ServiceException {
		if (siteUrl.length() == 0 && StringUtils.isNullOrEmpty(settings.getUrl()))
			throw OperationErrorFactory.error("The site URL is required.");
		if (siteUrl.length() == 0)
			setSiteUrl(settings.getUrl());
	}

	// credentials and cookies as headers of the next request
	public void applyConnectionSettings() {
		applyAuthSettings();
	}

	public void applyAuthSettings() {
		// Basic up front; Negotiate (and PROPRIETARY, KERBEROSDELEGATION) with the token SharePointConnection.run() stored; Digest
		// and NTLM answer the server's challenge (execute)
		String kerberosToken = requestContext == null ? null : requestContext.getInput("kerberostoken");
		if (!StringUtils.isNullOrEmpty(user) && authScheme == 0) {
			String pw = password == null ? "" : password;
			headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + pw).getBytes(StandardCharsets.UTF_8)));
		} else if ((authScheme == 5 || authScheme == 2) && !StringUtils.isNullOrEmpty(kerberosToken))
			headers.put("Authorization", "Negotiate " + kerberosToken);
		String cookies = options.get("spsecuritycookies");
		if (cookies == null)
			cookies = options.get("httpcookies");
		if (!StringUtils.isNullOrEmpty(cookies))
			headers.put("Cookie", cookies);
		for (Map.Entry<String, String> h : settings.getHeaders().entrySet())
			headers.put(h.getKey(), h.getValue());
		if (!StringUtils.isNullOrEmpty(settings.getAuthorization()))
			headers.put("Authorization", settings.getAuthorization());
	}

	// the proxy is read from the context's proxy_server/proxy_port inputs when the request is sent
	public void applyProxySettings() {
	}

	private Proxy proxy() {
		if (requestContext == null || StringUtils.isNullOrEmpty(requestContext.getInput("proxy_server")))
			return Proxy.NO_PROXY;
		int port = StringUtils.toInt(requestContext.getInput("proxy_port"), 80);
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(requestContext.getInput("proxy_server"), port));
	}

	// ---- configuration "Name", "Name[i]" (get) or "Name=Value" (set)

	public String config(String setting) throws ServiceException {
		return applyConfig(new RequestParameter(setting));
	}

	protected String applyConfig(RequestParameter p) throws ServiceException {
		return handleProperty(p);
	}

	protected String handleProperty(ParamReader p) throws ServiceException {
		String key = p.getName().toLowerCase();
		if (key.equals("spsecuritycookies") || key.equals("sponlinesecuritycookies"))
			key = "spsecuritycookies";
		if (p.isGet()) {
			if (key.equals("authorurl"))
				return authorUrl.getString();
			if (key.equals("followredirects"))
				return followRedirects ? "1" : "0";
			String v = options.get(key);
			return v == null ? "" : v;
		}
		String value = p.getValue() == null ? "" : p.getValue();
		if (key.equals("authorurl"))
			authorUrl.set(value);
		else if (key.equals("followredirects"))
			followRedirects = !value.equals("0") && !value.equalsIgnoreCase("false");
		else if (key.equals("timeout"))
			timeout = StringUtils.toInt(value, timeout);
		options.put(key, value);
		return "";
	}

	public String addConfigProperty(String setting) throws ServiceException {
		return config(setting);
	}

	public String addConfig(String setting) throws ServiceException {
		return config(setting);
	}

	public String applySetting(String setting) throws ServiceException {
		return config(setting);
	}

	public String addOption(String setting) throws ServiceException {
		return config(setting);
	}

	public String option(String setting) throws ServiceException {
		return config(setting);
	}

	public String configure(String setting) throws ServiceException {
		return config(setting);
	}

	public String addOtherOption(String setting) throws ServiceException {
		return config(setting);
	}

	// ---- the receiver of the rows (a ServiceHandler gets onRow with the row in the context's output)

	public void setHandler(Object handler) {
		this.handler = handler;
	}

	public void setProcessor(Object handler) {
		this.handler = handler;
	}

	public void attachWriter(Object handler) {
		this.handler = handler;
	}

	public void setListener(Object listener) {
		this.listener = listener;
	}

	public void setError(ServiceException error) {
		this.error = error;
	}

	// ---- the HTTP request

	public void setHttpMethod(int method) {
		httpMethod = method;
	}

	public void setTransferMode(int mode) {
		httpMethod = mode;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setResourceUrl(String url) {
		this.url = url;
	}

	public void setContentType(String type) {
		contentType = type;
	}

	public String getHeader(String name) {
		return headers.get(name);
	}

	public void setHeader(String name, String value) {
		if (value == null)
			headers.remove(name);
		else
			headers.put(name, value);
	}

	public void setPostData(byte[] data) {
		postData = data;
	}

	public void setInputStream(InputStream stream) {
		inputStream = stream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setUploadFile(String file) {
		uploadFile = file;
	}

	// the FrontPage put appends the file to the request line; nothing else to switch
	public void setUploadMode(boolean encoded) {
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream stream) {
		outputStream = stream;
	}

	public void setDownloadStream(OutputStream stream) {
		outputStream = stream;
	}

	public void setOutputFile(String file) {
		outputFile = file;
	}

	public void setLocalFile(String file) {
		outputFile = file;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResultCode(int code) {
		resultCode = code;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setAborted(boolean aborted) {
		this.aborted = aborted;
	}

	public void performTransfer(int mode) throws ServiceException {
		execute(mode);
	}

	// 1 = GET (a download goes to the output stream/file), 2 = POST of the post data followed by the upload file/stream
	public void execute(int mode) throws ServiceException {
		boolean post = mode == 2 || (mode != 1 && (postData != null || inputStream != null || uploadFile != null));
		ByteArrayOutputStream body = null;
		try {
			if (post) {
				body = new ByteArrayOutputStream();
				if (postData != null)
					body.write(postData);
				if (uploadFile != null)
					try (InputStream in = new FileInputStream(uploadFile)) {
						in.transferTo(body);
					}
				else if (inputStream != null)
					inputStream.transferTo(body);
			}
			URL target = new URL(resolveUrl(url).replace(" ", "%20"));
			if (!headers.containsKey("Cookie") && StringUtils.toBoolean(options.get("formbasedauth"), false) && !StringUtils.isNullOrEmpty(user))
				headers.put("Cookie", formsCookie());
			String authorization = authScheme == 4 && StringUtils.toBoolean(options.get("preauthenticate"), false) ? answer(List.of("NTLM"), null, null, null) : null;
			HttpURLConnection conn;
			while (true) {
				conn = (HttpURLConnection) target.openConnection(proxy());
				conn.setInstanceFollowRedirects(followRedirects);
				conn.setConnectTimeout(timeout * 1000);
				conn.setReadTimeout(timeout * 1000);
				conn.setRequestMethod(post ? "POST" : "GET");
				for (Map.Entry<String, String> h : headers.entrySet())
					conn.setRequestProperty(h.getKey(), h.getValue());
				if (authorization != null)
					conn.setRequestProperty("Authorization", authorization);
				if (contentType != null)
					conn.setRequestProperty("Content-Type", contentType);
				FileLogger.logRequest(FileLogger.of(requestContext), post ? "POST" : "GET", target.toString(), headers, post ? body.toByteArray() : null);
				if (post) {
					conn.setDoOutput(true);
					try (OutputStream out = conn.getOutputStream()) {
						body.writeTo(out);
					}
				}
				resultCode = conn.getResponseCode();
				List<String> challenges = new ArrayList<String>();
				for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet())
					if ("WWW-Authenticate".equalsIgnoreCase(h.getKey()))
						challenges.addAll(h.getValue());
				String answer = resultCode == 401 ? answer(challenges, conn.getRequestMethod(), target.getFile(), authorization) : null;
				if (answer == null)
					break;
				authorization = answer;
				if (conn.getErrorStream() != null) // read to its end: the connection is kept for the next round (NTLM)
					try (InputStream drain = conn.getErrorStream()) {
						drain.readAllBytes();
					}
			}
			cookie = conn.getHeaderField("Set-Cookie") == null ? null : conn.getHeaderField("Set-Cookie").split(";")[0];
			InputStream in = resultCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			responseText = "";
			if (in != null) {
				try (InputStream src = in) {
					if (resultCode < 400 && outputStream != null)
						src.transferTo(outputStream);
					else if (resultCode < 400 && !StringUtils.isNullOrEmpty(outputFile))
						try (OutputStream out = new FileOutputStream(outputFile)) {
							src.transferTo(out);
						}
					else
						responseText = new String(src.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			FileLogger.logResponse(FileLogger.of(requestContext), target.toString(), resultCode, responseText);
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw OperationErrorFactory.wrap(e, e.getMessage());
		}
		if (resultCode >= 400 && (soapMethod == null || responseText.indexOf("Fault") < 0))
		{
			String message = "HTTP error " + resultCode + (resultCode == 401 ? " (the server did not accept the credentials" + (StringUtils.isNullOrEmpty(user) ? "" : " of " + user) + ")" : "") + " from " + url + (responseText.length() == 0 ? "." : ": " + responseText);
			throw resultCode == 401 ? new AuthException("401", message) : new ServiceException(String.valueOf(resultCode), message);
		}
	}

	// the Authorization answering a 401's challenges as the scheme says: Digest (RFC 7616: SHA-256, else MD5, over the user and
	// password, once), NTLM (the negotiate message, then the authenticate message for the server's challenge); null: the 401 stands
	private String answer(List<String> challenges, String method, String uri, String sent) throws Exception {
		String chosen = null;
		for (String c : StringUtils.isNullOrEmpty(user) ? List.<String>of() : challenges) {
			String scheme = c.split(" ")[0];
			if (authScheme == 1 && scheme.equalsIgnoreCase("Digest") && (chosen == null || c.matches("(?i).*algorithm=\"?SHA-256\"?(,.*|\\s*)")))
				chosen = c;
			else if (authScheme == 4 && scheme.equalsIgnoreCase("NTLM"))
				chosen = c;
		}
		if (chosen == null || sent != null && sent.regionMatches(true, 0, "Digest", 0, 6))
			return null;
		if (authScheme == 4)
			return NtlmMessage.answer(chosen.substring(4).trim(), sent, user, password);
		Hashtable<String, String> p = new Hashtable<String, String>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(chosen.substring(7));
		while (m.find())
			p.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
		String algorithm = p.containsKey("algorithm") ? p.get("algorithm").toUpperCase() : "MD5", nonce = p.get("nonce"), nc = "00000001";
		String cnonce = Long.toHexString(new java.security.SecureRandom().nextLong());
		boolean qop = p.containsKey("qop") && java.util.Arrays.asList(p.get("qop").split("\\s*,\\s*")).contains("auth");
		String ha1 = digest(algorithm, user + ":" + p.get("realm") + ":" + (password == null ? "" : password)), ha2 = digest(algorithm, method + ":" + uri);
		String response = digest(algorithm, ha1 + ":" + nonce + ":" + (qop ? nc + ":" + cnonce + ":auth:" : "") + ha2);
		return "Digest username=\"" + user + "\", realm=\"" + p.get("realm") + "\", nonce=\"" + nonce + "\", uri=\"" + uri + "\", algorithm=" + algorithm
				+ ", response=\"" + response + "\"" + (qop ? ", qop=auth, nc=" + nc + ", cnonce=\"" + cnonce + "\"" : "") + (p.containsKey("opaque") ? ", opaque=\"" + p.get("opaque") + "\"" : "");
	}

	private static String digest(String algorithm, String text) throws Exception {
		return java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	// FORMS (FormBasedAuth): Authentication.asmx Login with the user and password gives the session cookie the requests carry;
	// the connection keeps it (by site and user) for its later requests until the Login's TimeoutSeconds pass
	private String formsCookie() throws ServiceException {
		ClientConnection connection = requestContext != null && requestContext.getAttribute("connection") instanceof ClientConnection ? (ClientConnection) requestContext.getAttribute("connection") : null;
		String key = getSiteUrl() + " " + user, kept = connection == null ? null : connection.formsCookies.get(key);
		if (kept != null && Long.parseLong(kept.substring(0, kept.indexOf(' '))) > System.currentTimeMillis()) {
			formsCookie = kept.substring(kept.indexOf(' ') + 1);
			formsCookieKey = key;
			formsCookieExpiry = Long.parseLong(kept.substring(0, kept.indexOf(' ')));
		} else if (!key.equals(formsCookieKey) || formsCookieExpiry <= System.currentTimeMillis())
			formsCookie = null;
		if (formsCookie == null) {
			SharePointSoapClient login = new SharePointSoapClient();
			login.setSiteUrl(getSiteUrl());
			login.setTimeout(timeout);
			login.callMethod("Login", "", "username", user, "password", password == null ? "" : password);
			String code = login.getRows().isEmpty() ? null : login.getRows().get(0).get("ErrorCode");
			if (!"NoError".equalsIgnoreCase(code) || login.getCookie() == null)
				throw new AuthException(OperationErrorFactory.ERROR_CODE, "Forms authentication of the user " + user + " failed: " + code + ".");
			formsCookie = login.getCookie();
			formsCookieKey = key;
			formsCookieExpiry = System.currentTimeMillis() + 1000L * StringUtils.toInt(login.getRows().get(0).get("TimeoutSeconds"), 1800);
			if (connection != null)
				connection.formsCookies.put(key, formsCookieExpiry + " " + formsCookie);
		}
		return formsCookie;
	}

	// a relative URL (such as ResultUrls.getUrl()) is taken from the site URL
	protected String resolveUrl(String target) throws ServiceException {
		if (target == null || target.length() == 0)
			target = serviceUrl.getValue();
		if (target.startsWith("http://") || target.startsWith("https://"))
			return target;
		validate();
		return siteUrl.getString() + (target.startsWith("/") ? target.substring(1) : target);
	}

	// ---- the SOAP call

	public void beginRequest() throws ServiceException {
		validate();
		resetSoapParams();
		listItems.clear();
		error = null;
	}

	public void resetSoapParams() {
		soapMethod = null;
		soapParams.setLength(0);
		xmlMaps.clear();
		parseResponse = false;
	}

	// starts the envelope of method; path receives the response element path {method}Response/{method}Result
	public void beginSoapRequest(String method, ByteBuffer path) {
		soapMethod = method;
		soapParams.setLength(0);
		xmlMaps.clear();
		path.set("/soap:Envelope/soap:Body/" + method + "Response/" + method + "Result");
		String site = siteUrl.getString();
		serviceUrl.set(site + "_vti_bin/" + serviceFor(method));
	}

	public void beginSoapCall(String method, ByteBuffer path) {
		beginSoapRequest(method, path);
	}

	public void prepareCall(String method, ByteBuffer path) {
		beginSoapRequest(method, path);
	}

	// one call of method with name/value parameters (a value starting with '<' is sent as XML, a null one is left out); its rows
	// are the elements at rows under the result element (the result itself when "")
	public void callMethod(String method, String rows, String... params) throws ServiceException {
		TextBuffer path = new TextBuffer();
		beginRequest();
		beginSoapRequest(method, path);
		for (int i = 0; i + 1 < params.length; i += 2)
			if (params[i + 1] != null && params[i + 1].startsWith("<"))
				addXmlParameter(params[i], params[i + 1]);
			else if (params[i + 1] != null)
				addParameter(params[i], params[i + 1]);
		sendAndParse(serviceUrl.getValue(), path.getString() + rows);
	}

	// the .asmx service answering a method
	protected static String serviceFor(String method) {
		if (method.endsWith("View") || method.endsWith("ViewCollection") || method.equals("GetViewHtml"))
			return "Views.asmx";
		if (method.equals("GetVersions") || method.equals("RestoreVersion") || method.equals("DeleteVersion") || method.equals("DeleteAllVersions"))
			return "Versions.asmx";
		if (method.contains("User") || method.contains("Group") || method.contains("Role"))
			return "UserGroup.asmx";
		if (method.equals("GetUpdatedFormDigestInformation") || method.equals("GetUpdatedFormDigest"))
			return "sites.asmx";
		if (method.equals("GetWebCollection"))
			return "Webs.asmx";
		if (method.equals("GetPermissionCollection"))
			return "Permissions.asmx";
		if (method.equals("Login"))
			return "Authentication.asmx";
		return "Lists.asmx";
	}

	protected String soapNamespace() {
		String service = serviceFor(soapMethod == null ? "" : soapMethod);
		return service.equals("UserGroup.asmx") || service.equals("Permissions.asmx") ? SOAP_NS + "directory/" : SOAP_NS;
	}

	public void addSoapParam(String name, String value) {
		soapParams.append('<').append(name).append('>');
		if (value != null)
			soapParams.append(StringUtils.escapeXml(value));
		soapParams.append("</").append(name).append('>');
	}

	public void addParameter(String name, String value) {
		addSoapParam(name, value);
	}

	public void addSoapXmlParam(String name, String xml) {
		soapParams.append('<').append(name).append('>');
		if (xml != null)
			soapParams.append(xml);
		soapParams.append("</").append(name).append('>');
	}

	public void addXmlParameter(String name, String xml) {
		addSoapXmlParam(name, xml);
	}

	public void addBinaryParameter(String name, byte[] data, int length) {
		addSoapXmlParam(name, Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(data == null ? new byte[0] : data, length)));
	}

	// an element parameter: attributes is " a='v' ..." as built by the caller
	public void addElement(String name, String attributes, String content) {
		soapParams.append('<').append(name).append(attributes == null ? "" : attributes).append('>');
		if (content != null)
			soapParams.append(content);
		soapParams.append("</").append(name).append('>');
	}

	public void setParseResponse(boolean parse) {
		parseResponse = parse;
	}

	public void setParseResult(boolean parse) {
		parseResponse = parse;
	}

	public void setResultPath(String path) {
		resultPath = path;
	}

	public void setParseVersions(boolean parse) {
		parseVersions = parse;
	}

	// the outer XML of the element at path is added to each row under name
	public void mapXmlResult(String path, String name) {
		xmlMaps.put(path, name);
	}

	public String buildEnvelope() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + soapMethod + " xmlns=\"" + soapNamespace() + "\">"
				+ soapParams + "</" + soapMethod + "></soap:Body></soap:Envelope>";
	}

	// posts the envelope; returns the parsed response document element
	protected Element post(String target) throws ServiceException {
		if (soapMethod == null)
			throw OperationErrorFactory.error("No SOAP method was specified.");
		resetRequest();
		applyAuthSettings();
		setUrl(StringUtils.isNullOrEmpty(target) ? serviceUrl.getValue() : target);
		setContentType("text/xml; charset=utf-8");
		setHeader("SOAPAction", soapNamespace() + soapMethod);
		setPostData(buildEnvelope().getBytes(StandardCharsets.UTF_8));
		OutputStream saved = outputStream;
		InputStream document = inputStream; // the document streams (set by the caller, like the output stream) stay for the FrontPage put
		outputStream = null;
		inputStream = null;
		try {
			execute(2);
		} finally {
			outputStream = saved;
			inputStream = document;
		}
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(responseText.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			throw OperationErrorFactory.error("Invalid SOAP response (HTTP {0}): {1}", resultCode, responseText);
		}
		Element fault = XmlNavigator.findFirst(root, "Fault");
		if (fault != null) {
			Element detail = XmlNavigator.findFirst(fault, "errorstring");
			Element code = XmlNavigator.findFirst(fault, "errorcode");
			Element fs = XmlNavigator.findFirst(fault, "faultstring");
			String msg = detail != null ? detail.getTextContent().trim() : fs != null ? fs.getTextContent().trim() : "SOAP Fault";
			throw new ServiceException(code != null ? code.getTextContent().trim() : "SOAP Fault", msg);
		}
		return root;
	}

	public void send(String target) throws ServiceException {
		Element root = post(target);
		if (parseResponse && resultPath != null)
			readRows(root, resultPath);
	}

	public void sendSimpleRequest(String target) throws ServiceException {
		post(target);
	}

	public void sendRequest(String target, boolean parse) throws ServiceException {
		Element root = post(target);
		if (parse && resultPath != null)
			readRows(root, resultPath);
	}

	public void callSoap(String target, String paths) throws ServiceException {
		Element root = post(target);
		if (parseResponse)
			readRows(root, paths);
	}

	public void sendAndParse(String target, String paths) throws ServiceException {
		readRows(post(target), paths);
	}

	// paths: ';'-separated element paths from the root ("/soap:Envelope/soap:Body/.../*/"); prefixes are ignored,
	// '*' is any element. Matched elements without attributes whose children have children (containers) are skipped; an element inside
	// another matched one is part of that row.
	protected void readRows(Element root, String paths) throws ServiceException {
		listItems.clear();
		onResponse(root);
		List<Element> found = new ArrayList<Element>();
		for (String path : paths.split(";"))
			for (Element e : XmlNavigator.select(root, path))
				if (!found.contains(e) && (e.getAttributes().getLength() > 0 || XmlNavigator.childElements(e).stream().allMatch(c -> XmlNavigator.childElements(c).isEmpty())))
					found.add(e);
		List<Element> matched = new ArrayList<Element>(found); // an element that only declares namespaces is the container of the rows matched in it (results of GetVersions)
		found.removeIf(e -> XmlNavigator.childElements(e).stream().anyMatch(matched::contains) && java.util.stream.IntStream.range(0, e.getAttributes().getLength()).allMatch(i -> e.getAttributes().item(i).getNodeName().startsWith("xmlns")));
		List<Element> rows = new ArrayList<Element>();
		for (Element e : found) {
			boolean inner = false;
			for (Node p = e.getParentNode(); p != null && !inner; p = p.getParentNode())
				inner = found.contains(p);
			if (!inner)
				rows.add(e);
		}
		for (Element e : rows) {
			PropertyBag row = new PropertyBag();
			readElement(e, row, "", true);
			for (Map.Entry<String, String> m : xmlMaps.entrySet())
				for (Element x : XmlNavigator.select(root, m.getKey()))
					row.set(m.getValue(), XmlNavigator.outerXml(x));
			listItems.add(row);
			currentItem = row;
			deliver(row);
		}
	}

	// the parsed response before its rows are read
	protected void onResponse(Element root) throws ServiceException {
	}

	// attributes by local name; text of leaf children by name; deeper children as "child.grandchild.attr" (repeated: child1, child2...)
	private void readElement(Element e, PropertyBag row, String prefix, boolean top) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			if (a.getNodeName().startsWith("xmlns"))
				continue;
			String name = a.getLocalName() != null ? a.getLocalName() : a.getNodeName();
			if (row.get(prefix + name) == null)
				row.set(prefix + name, a.getNodeValue());
		}
		List<Element> children = XmlNavigator.childElements(e);
		if (children.isEmpty()) {
			String text = e.getTextContent();
			String key = prefix.isEmpty() ? XmlNavigator.localName(e) : prefix.substring(0, prefix.length() - 1); // a row's child with attributes and text (RowLimit Paged="TRUE">30) by its name
			if (!top && text != null && text.trim().length() > 0 && row.get(key) == null)
				row.set(key, text.trim());
			else if (top && attrs.getLength() == 0)
				row.set(XmlNavigator.localName(e), text == null ? "" : text.trim());
			return;
		}
		Hashtable<String, Integer> seen = new Hashtable<String, Integer>();
		for (Element c : children) {
			String name = XmlNavigator.localName(c).toLowerCase();
			int n = 0;
			for (Element o : children)
				if (XmlNavigator.localName(o).equalsIgnoreCase(name))
					n++;
			int index = seen.containsKey(name) ? seen.get(name) + 1 : 1;
			seen.put(name, index);
			String key = n > 1 ? name + index : name;
			// a child element of a row (z:row inside Result, ErrorCode...) gives its values to the row itself
			if (top && XmlNavigator.childElements(c).isEmpty() && c.getAttributes().getLength() > 0)
				readElement(c, row, "", false);
			else if (top && XmlNavigator.childElements(c).isEmpty())
				row.set(XmlNavigator.localName(c), c.getTextContent().trim());
			else
				readElement(c, row, prefix + key + ".", false);
		}
	}

	// hands the row to the handler: its values go to the context's output row, then ServiceHandler.onRow
	protected void deliver(PropertyBag row) throws ServiceException {
		if (!(handler instanceof ServiceHandler) || requestContext == null)
			return;
		PropertyBag out = requestContext.getOutput();
		String[] names = row.findNames("*");
		for (String n : names)
			out.set(n, row.get(n));
		((ServiceHandler) handler).onRow(requestContext);
		out = requestContext.getOutput();
		for (String n : names)
			if (out.get(n) != null && out.get(n).equals(row.get(n)))
				out.remove(n);
	}

	public List<PropertyBag> getRows() {
		return listItems;
	}

	// ---- helpers of the subclasses

	public String getAttribute(String name) {
		if (currentItem == null)
			return "";
		String v = currentItem.get(name);
		return v == null ? "" : v;
	}

	protected static int lengthOf(String s) {
		return s == null ? 0 : s.length();
	}

	protected static int textLength(String s) {
		return lengthOf(s);
	}

	protected static int compare(String a, String b) {
		return (a == null ? "" : a).compareTo(b == null ? "" : b);
	}

	protected static int parseNumber(String s) {
		return StringUtils.toInt(s == null ? null : s.trim(), 0);
	}

	// a folder path of the Folder query option: spaces and '#'/'%' escaped, no leading '/'
	protected static void encodeFolderPath(ByteBuffer path) {
		String p = path.getValue();
		while (p.startsWith("/"))
			p = p.substring(1);
		path.set(p.replace("%", "%25").replace(" ", "%20").replace("#", "%23"));
	}

	// an internal field name: characters other than letters, digits and '_' become _xHHHH_
	protected static void encodeFieldName(ByteBuffer name, ByteBuffer out) {
		String n = name.getValue();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n.length(); i++) {
			char c = n.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_')
				sb.append(c);
			else
				sb.append(String.format("_x%04x_", (int) c));
		}
		out.set(sb.toString());
	}

	public void setViewFields(String fields) {
		viewFields.set(fields == null ? "" : fields);
	}

	// <ViewFields><FieldRef Name='X'/>...</ViewFields> of the comma-separated viewFields; "" when none
	protected void buildViewFields(ByteBuffer out, boolean rawNames) {
		out.set("");
		if (viewFields.length() == 0)
			return;
		StringBuilder sb = new StringBuilder("<ViewFields>");
		for (String f : viewFields.getValue().split(",")) {
			f = f.trim();
			if (f.length() == 0)
				continue;
			if (!rawNames) {
				TextBuffer in = new TextBuffer();
				TextBuffer enc = new TextBuffer();
				in.set(f);
				encodeFieldName(in, enc);
				f = enc.getValue();
			}
			sb.append("<FieldRef Name='").append(StringUtils.escapeXml(f)).append("'/>");
		}
		out.set(sb.append("</ViewFields>").toString());
	}

	protected void loadAttachment(InputStream in, AttachmentData data) throws ServiceException {
		data.load(in);
	}

	protected void loadAttachmentFile(String file, AttachmentData data) throws ServiceException {
		try (InputStream in = new FileInputStream(file)) {
			data.load(in);
		} catch (java.io.IOException e) {
			throw OperationErrorFactory.wrap(e, e.getMessage());
		}
	}
}

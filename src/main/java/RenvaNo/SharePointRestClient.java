package RenvaNo;

// A REST client reading Atom: requests {siteurl}/_api/web/... with the context's credentials (Bearer token from
// oauthaccesstoken, else Basic user/password) and hands the response to an XmlResponseParser.
public class SharePointRestClient {
	private final RequestContext context;
	private final XmlResponseParser parser;
	private String site;
	private String authorization;
	private int timeout = 60;

	public SharePointRestClient(RequestContext context, XmlResponseParser parser) {
		this.context = context;
		this.parser = parser;
	}

	public void configure() throws ServiceException {
		site = context.getInput("siteurl");
		if (StringUtils.isNullOrEmpty(site))
			site = context.getInput("url");
		if (StringUtils.isNullOrEmpty(site))
			throw OperationErrorFactory.missingInput("The input '{0}' must be specified.", "siteurl");
		while (site.endsWith("/"))
			site = site.substring(0, site.length() - 1);
		timeout = StringUtils.toInt(context.getInput("timeout"), 60);
		String token = context.getInput("oauthaccesstoken");
		String user = context.getInput("user");
		if (!StringUtils.isNullOrEmpty(token))
			authorization = "Bearer " + token.trim();
		else if (!StringUtils.isNullOrEmpty(user) && !"NONE".equalsIgnoreCase(context.getInput("authscheme"))) {
			String pw = context.getInput("password") == null ? "" : context.getInput("password");
			authorization = "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + pw).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	// {site}/_api/web
	public String getWebApiUrl() {
		return site + "/_api/web";
	}

	public String getBaseUrl() {
		return getWebApiUrl();
	}

	// values for an OData string literal: ' doubled
	public String[] escapeQuotes(String[] values) {
		String[] out = new String[values.length];
		for (int i = 0; i < values.length; i++)
			out[i] = values[i] == null ? "" : values[i].replace("'", "''");
		return out;
	}

	// sends the request; an error response goes to the parser (buildError), other responses are parsed
	public void sendRequest(RequestContext context, String url, String method, String body) throws ServiceException {
		ConnectionSettings settings = new ConnectionSettings();
		settings.setUrl(url);
		settings.setMethod(method);
		settings.setAccept("application/atom+xml");
		settings.setAuthorization(authorization);
		settings.setTimeout(timeout);
		settings.setLogger(FileLogger.of(context));
		SoapRequest request = new SoapRequest(settings);
		if (body != null) {
			settings.setContentType("application/atom+xml");
			request.setBody(body);
		}
		String response;
		try {
			response = request.execute();
		} catch (ServiceException e) {
			if (StringUtils.isNullOrEmpty(request.getResponse()) || !request.getResponse().trim().startsWith("<"))
				throw e;
			response = request.getResponse();
		} finally {
			request.close();
		}
		if (!StringUtils.isNullOrEmpty(response))
			parser.parse(response);
		if (request.getStatus() >= 400 && parser.buildError() == null)
			parser.setError(String.valueOf(request.getStatus()), "HTTP error " + request.getStatus() + " from " + url);
	}
}

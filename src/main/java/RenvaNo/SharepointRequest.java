package RenvaNo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;

// Base of the REST procedures: send(context, url) prepares `client` (a JSON verbose request to {site}/_api/...
// with the context's credentials); the subclass sets a body and runs it (client.execute, post, SoapClient).
public class SharepointRequest implements Describable {
	protected RestCall client;
	protected RequestContext context;
	private boolean dispatching;

	// the operation: subclasses override one of execute(RequestContext), execute(Command), prepareRequest, initialize, handle
	public void execute(RequestContext context) throws ServiceException {
		if (context instanceof Command && !dispatching) {
			dispatching = true;
			try {
				execute((Command) context);
			} finally {
				dispatching = false;
			}
		} else
			prepareRequest(context);
	}

	public void execute(Command command) throws ServiceException {
		execute((RequestContext) command);
	}

	public void prepareRequest(RequestContext context) throws ServiceException {
		initialize(context);
	}

	public void initialize(RequestContext context) throws ServiceException {
		handle(context);
	}

	public void handle(RequestContext context) throws ServiceException {
		throw OperationErrorFactory.error("The operation {0} is not implemented.", getClass().getSimpleName());
	}

	// starts a new request to url with the context's credentials
	public void send(RequestContext context, String url) throws ServiceException {
		this.context = context;
		client = call(context, url);
		ConnectionSettings settings = new ConnectionSettings();
		configure(settings);
		if (!StringUtils.isNullOrEmpty(settings.getAccept()))
			client.accept = settings.getAccept();
		Hashtable<String, String[]> options = settings.getOptions();
		if (options != null && options.get("errormessagepath") != null)
			client.errorPaths = options.get("errormessagepath");
	}

	// a request to url with the context's credentials (Bearer token, else Basic), header:name/value inputs and timeout
	static RestCall call(RequestContext context, String url) {
		RestCall client = new RestCall(url);
		String token = context.getInput("oauthaccesstoken");
		if (!StringUtils.isNullOrEmpty(token) && !StringUtils.isNullOrEmpty(token.trim()))
			client.headers.put("Authorization", "Bearer " + token.trim());
		else {
			String user = context.getInput("user");
			if (!StringUtils.isNullOrEmpty(user) && !"NONE".equalsIgnoreCase(context.getInput("authscheme"))) {
				String pw = context.getInput("password") == null ? "" : context.getInput("password");
				client.headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + pw).getBytes(StandardCharsets.UTF_8)));
			}
		}
		for (int i = 0; i < context.getInputCount("header:name"); i++)
			if (!StringUtils.isNullOrEmpty(context.getInput("header:name", i)))
				client.headers.put(context.getInput("header:name", i), StringUtils.isNullOrEmpty(context.getInput("header:value", i)) ? "" : context.getInput("header:value", i));
		client.timeout = StringUtils.toInt(context.getInput("timeout"), 60);
		client.logger = FileLogger.of(context);
		return client;
	}

	// send with "If-Match: *" (lock) so a DELETE/MERGE applies to any version of the entity
	public void sendWithLock(RequestContext context, String url, boolean anyVersion) throws ServiceException {
		send(context, url);
		if (anyVersion)
			client.headers.put("IF-MATCH", "*");
	}

	// runs the request with method and writes Success (2xx) as the output row
	public String post(String method) throws ServiceException {
		String response = client.execute(method);
		int status = client.getStatusCode();
		context.setOutput("Success", String.valueOf(status >= 200 && status < 300));
		context.commitRow();
		return response;
	}

	// hook: the HTTP settings (Accept, errormessagepath options) of the requests
	protected void configure(ConnectionSettings settings) throws ServiceException {
	}

	// a URL with its path's duplicate and trailing slashes removed
	public String normalizePath(String url) {
		int start = url.indexOf("://") < 0 ? 0 : url.indexOf("://") + 3;
		String path = url.substring(start).replaceAll("/{2,}", "/");
		return url.substring(0, start) + (path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
	}

	// a path as the server reads it (server-relative): a site-relative path gets the site's path (that of the Url input), quotes doubled
	public String serverPath(RequestContext context, String path) {
		String site = SharepointAuth.trimSlashes(context.getInput("Url"));
		String sitePath = SharepointAuth.trimSlashes(site.substring(StringUtils.getBaseUrl(site, true).length()));
		path = SharepointAuth.trimSlashes(path);
		return quote("/" + (sitePath.isEmpty() || StringUtils.startsWith(path + "/", sitePath + "/", true) ? path : sitePath + "/" + path));
	}

	// an OData string literal's content: quotes doubled
	public String quote(String value) {
		return value == null ? "" : StringUtils.replace(value, "'", "''");
	}

	// a quoted literal that is also URL-encoded (spaces as %20)
	public String encode(String value) {
		return StringUtils.replace(StringUtils.urlEncode(quote(value)), "+", "%20");
	}

	public String getPath() { return null; }
	public String getPrefix() { return null; }
	public String describe() { return null; }
	public String getSoapAction() { return null; }
	public String getBody() { return null; }
	public String getHttpMethod() { return null; }
	public String getContentType() { return null; }

	// one HTTP request of the REST API with JSON verbose bodies
	public static class RestCall {
		final String url;
		final Hashtable<String, String> headers = new Hashtable<String, String>();
		String accept = "application/json;odata=verbose";
		String contentType = "application/json;odata=verbose";
		String[] errorPaths;
		int timeout = 60;
		DiagnosticLogger logger;
		java.io.OutputStream output; // where a successful response's bytes go (a download), instead of the response text
		private byte[] body;
		private int status;
		private String response;

		public RestCall(String url) {
			this.url = url;
		}

		public void setBody(String text) {
			body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
		}

		public void setBody(byte[] data) {
			body = data;
			contentType = "application/octet-stream";
		}

		public void setContent(byte[] data) {
			setBody(data);
		}

		public void setHeader(String name, String value) {
			headers.put(name, value);
		}

		public boolean hasBody() { return body != null; }
		public int getStatusCode() { return status; }
		public int getStatus() { return status; }

		// POST when there is no method; DELETE/MERGE/PUT/PATCH go as POST with X-HTTP-Method
		public String execute() throws ServiceException {
			return execute(null);
		}

		public String execute(String method) throws ServiceException {
			method = StringUtils.isNullOrEmpty(method) ? "POST" : method.toUpperCase();
			boolean post = !method.equals("GET");
			ConnectionSettings settings = new ConnectionSettings();
			settings.setUrl(url);
			settings.setTimeout(timeout);
			settings.setLogger(logger);
			settings.setAccept(accept);
			settings.getHeaders().putAll(headers);
			settings.setMethod(post ? "POST" : "GET");
			settings.setOutputStream(output);
			if (post) {
				settings.setContentType(contentType);
				if (!method.equals("POST"))
					settings.addHeader("X-HTTP-Method", method);
			}
			if (errorPaths != null)
				settings.getOptions().put("errormessagepath", errorPaths);
			SoapRequest request = new SoapRequest(settings);
			request.setBody(!post ? null : body != null ? body : new byte[0]);
			try {
				return request.execute();
			} finally {
				status = request.getStatus();
				response = request.getResponse();
			}
		}
	}
}

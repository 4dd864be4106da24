package RenvaNo;

/**
 * Adds a folder in document library using SharePoint REST API.
 */
public class AddFolderOperation extends SharepointRequest implements ServiceHandler, ResultProcessor {
	/**
	 * Executes the AddFolder operation by sending a request to create
	 * a folder in the specified SharePoint library. Parses the JSON
	 * response and populates the result holder.
	 */
	@Override
	public void execute(RequestContext request) throws ServiceException {
		// Any operation name starting with "sps" takes the file-client path and returns early, so
		// none of the REST URL building below runs for it.
		if (StringUtils.startsWith(request.getInput("operationName"), "sps", true)) { // SOAP AddFolder (Library, Name): FrontPage RPC create url-directories
			SharePointFileClient client = new SharePointFileClient(this);
			SharePointHelper.openDocument(request, client);
			client.createDirectory(request.getInput("name"));
			request.setOutput("Success", "true");
			request.commitOutput();
			return;
		}
		String baseUrl = resolveSiteUrl(request);
		String siteRelativeUrl = getRelativePath(baseUrl);
		String libraryUrl = request.getParameter("RelativeUrl");
		String folderName = request.getParameter("FolderName");
		// Build the complete URL path
		String fullPath = "";
		// An empty site-relative path is skipped so the result never starts with "//"; e.g. site
		// "sites/a", library "Shared Documents", folder "New" gives "/sites/a/Shared
		// Documents/New".
		if (!StringUtils.isEmpty(siteRelativeUrl)) {
			fullPath += "/" + siteRelativeUrl;
		}
		fullPath += "/" + SharepointAuth.trimSlashes(libraryUrl);
		fullPath = fullPath + "/" + folderName;
		// The path is placed inside the quoted @a1 alias, so single quotes are doubled first
		// ("Bob's" becomes "Bob''s"); this must happen before URL encoding so the doubled quotes
		// get encoded too.
		fullPath = StringUtils.replace(fullPath, "'", "''");
		fullPath = StringUtils.urlEncode(fullPath);
		String endpoint = StringUtils.format("{0}/_api/web/folders/AddUsingPath(DecodedUrl=@a1,overwrite=@a2)?@a1='{1}'&@a2='{2}'", new String[] {baseUrl, fullPath, "false"});
		send(request, endpoint);
		String body = new SoapClient().execute(client, "POST");
		// Only a 200 response is parsed; any other status produces no output from this method.
		if (client.getStatusCode() == 200) {
			JsonResponseParser target = new JsonResponseParser(request);
			target.setHandler(this);
			target.parse(body, "/json/d");
		}
	}

	/**
	 * Resolves and validates the site URL from the request.
	 * If a site URL is specified, validates it against the base URL.
	 */
	private static String resolveSiteUrl(RequestContext request) throws ServiceException {

		String url     = request.getParameter("URL");
		String siteUrl = request.getParameter("SiteURL");
		String effectiveUrl = url;

		// A SiteURL replaces URL only after its domain is checked against URL.
		if (!StringUtils.isEmpty(siteUrl)) {
			SharepointAuth.validateDomain(url, siteUrl, "SiteURL");
			effectiveUrl = siteUrl;
		}

		return SharepointAuth.trimSlashes(effectiveUrl);
	}

	/**
	 * Extracts the path portion of the URL by removing the base URL.
	 */
	private static String getRelativePath(String url) {
		return SharepointAuth.trimSlashes(url.substring(StringUtils.getBaseUrl(url, true).length()));
	}

	/**
	 * Writes the success output with generated folder UniqueId.
	 */
	@Override
	public void writeSuccess(RequestContext request) throws ServiceException {
		request.setOutput("Id", request.getResult().getValue("UniqueId"));
		request.setOutput("Success", "true");
		request.commitOutput();
	}

	/**
	 * Returns null; this operation has no SOAP action.
	 */
	@Override
	public String getSoapAction() {
		return null;
	}
}

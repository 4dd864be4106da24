/*
 * Lists the items of a library folder by posting a view query to the list's RenderListDataAsStream
 * endpoint and paging through the results. Slashes are stripped from both parameters, and the
 * folder gets a single leading slash. The library path passed as the @a1 alias is cut from the
 * folder at the library name and then quoted. Each response is parsed by a JsonRowReader that
 * calls back into this handler. Its NextHref value becomes the next request's query, and the loop
 * stops once no link comes back.
 */
package RenvaNo;

/**
 * 
 * Implements a SharePoint library folder listing command.
 * 
 */
public class LibraryFolderListing extends SharepointRequest implements
		ServiceHandler, Describable {
	@Override
	public void execute(RequestContext context) throws ServiceException {
		String library = StringUtils.strip(context.getParameter("LibraryName"),
				"/");
		String folder = StringUtils
				.strip(context.getParameter("FolderServerRelativePath"),
						"/");

		if (!StringUtils.isEmpty(folder)) {
			folder = ("/" + folder);
		}

		String url = SharepointAuth.normalizeUrl(context
				.getParameter("url"));

		String scope = context.getParameter("Scope");

		String libPath = trimToLibrary(folder, library);
		// Doubling single quotes keeps the path a single quoted literal: a'b becomes 'a''b'.
		libPath = "'" + StringUtils.replace(libPath, "'", "''") + "'";

		UrlBuilder builder = new UrlBuilder(url).appendPath(new String[] {
				"_api", "web", "GetList(@a1)", "RenderListDataAsStream"
		});

		String body = buildRequestBody(folder, scope);

		String actionUrl = builder.copy().setParameter("@a1", libPath)
				.toString();

		String next = null;

		do {
			send(context, actionUrl);
			client.setBody(body);
			String response = new SoapClient().readResponse(client);

			JsonRowReader handler = new JsonRowReader(context);
			handler.setHandler(this);
			handler.setNextLinkPath("/json/NextHref");
			handler.setStrict(false);
			handler.parse(response, "/json/Row");

			next = handler.getNextLink();
			// The next link replaces the whole query, which drops @a1, so the alias is set again
			// afterwards. A leading "?" is cut off first.
			if (!StringUtils.isEmpty(next)) {
				UrlBuilder helper = builder.copy();
				helper.setQuery((StringUtils
						.startsWith(next, "?", false)) ? next.substring(1) : next);

				// replace @a1
				helper.setParameter("@a1", libPath);
				actionUrl = helper.toString();
			}
		} while (!StringUtils.isEmpty(next));
	}

	/**
	 * Returns the folder up to and including the first case-insensitive match of "/"+library. For
	 * example, folder "/Docs/A/B" with library "docs" gives "/Docs". With no match the whole
	 * folder is returned unchanged.
	 */
	private String trimToLibrary(String folder, String library) {
		String temp = "/" + library;
		String lowerFolder = StringUtils.toLowerCase(folder);
		String lowerLibrary = StringUtils.toLowerCase(temp);

		int toLibrary = lowerFolder.indexOf(lowerLibrary);
		if (toLibrary < 0) {
			return folder;
		}

		return folder.substring(0, toLibrary + temp.length());
	}

	private String buildRequestBody(String folder, String scope)
			throws ServiceException {
		JsonBuilder bodyBuilder = new JsonBuilder();

		String xml = buildViewXml(scope);

		bodyBuilder.set("/json/parameters/ViewXml",
				xml,
				JsonValueType.STRING);
		bodyBuilder.set("/json/parameters/FolderServerRelativeUrl",
				folder,
				JsonValueType.STRING);
		bodyBuilder.set("/json/parameters/AddRequiredFields",
				"false",
				JsonValueType.BOOLEAN);

		bodyBuilder.set("/json/parameters/DatesInUtc",
				"true",
				JsonValueType.BOOLEAN);

		bodyBuilder.set("/json/parameters/RenderOptions",
				"2",
				JsonValueType.NUMBER);

		return bodyBuilder.toString();
	}

	/**
	 * The view asks for paged rows, 1000 per page, and carries a Scope attribute only when a scope
	 * was given.
	 */
	private String buildViewXml(String scope) throws ServiceException {
		XmlRequestBuilder xml = new XmlRequestBuilder();
		xml.setFormatted(false);
		if (!StringUtils.isEmpty(scope)) {
			xml.set("/View@Scope",
					scope);
		}

		// rowLimit
		xml.set("/View/RowLimit@Paged",
				"TRUE");
		xml.set("/View/RowLimit",
				StringUtils.fromInt(1000));

		return xml.toString();
	}

	@Override
	public void complete(RequestContext context) throws ServiceException {
		context.flushRow();
	}

	@Override
	public String describe() {
		return "";
	}
}

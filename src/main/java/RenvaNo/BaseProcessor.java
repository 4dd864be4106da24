package RenvaNo;

// Base of a REST read run as a script operation: bindRequest takes the operation's connection and a copy of its inputs as the
// HTTP request options (properties).
public class BaseProcessor implements ResultCallback {
	protected ClientConnection connection;
	protected PropertyBag properties;

	protected void bindRequest(RequestContext request) throws ServiceException {
		properties = new PropertyBag();
		properties.copyFrom(request.getInput());
		connection = SharePointRestBase.connectionOf(request, properties);
		if (StringUtils.isNullOrEmpty(properties.get("url")) && connection.getUrl() != null)
			properties.set("url", connection.getUrl());
	}

	public void onRow(PropertyBag row) throws ServiceException {
		finishRow(row);
	}

	public void finishRow(PropertyBag row) throws ServiceException {
	}

	public String getPrefix() {
		return null;
	}

	// the site the query searches: its SiteURL condition, else the connection's site
	protected String resolveSiteScope(ClientConnection connection, PropertyBag properties, Principal table) {
		return StringUtils.defaultIfEmpty(properties.get("siteurl"), connection.getUrl());
	}
}

package RenvaNo;

// The layer for SharePoint Online over REST without SSO: every call needs an OAuth token, so the layer checks once, before
// the first call, that the connection can get one (an access token, or OAuth settings to get it with).
public class OnlineAuthConnection extends DelegatingDatabase {
	private boolean checked;

	public OnlineAuthConnection(SharePointConnection4 owner, SchemaConnection delegate) {
		super(owner, delegate);
	}

	private void ensureAuthenticated() throws ServiceException {
		if (checked)
			return;
		String scheme = StringUtils.replace(StringUtils.defaultIfEmpty(owner.getCachedValue("authscheme"), "OAuth"), " ", "");
		boolean hasToken = !StringUtils.isNullOrEmpty(owner.getCachedValue("oauthaccesstoken"));
		boolean canGetToken = !StringUtils.isNullOrEmpty(owner.getCachedValue("initiateoauth")) && !StringUtils.equalsIgnoreCase(owner.getCachedValue("initiateoauth"), "OFF")
			|| !StringUtils.isNullOrEmpty(owner.getCachedValue("oauthclientid")) || !StringUtils.isNullOrEmpty(owner.getCachedValue("oauthjwtcert"));
		if (StringUtils.equalsIgnoreCase(scheme, "OAuth") || StringUtils.equalsIgnoreCase(scheme, "AzureAD") || StringUtils.equalsIgnoreCase(scheme, "AzureMSI")) {
			if (!hasToken && !canGetToken && !StringUtils.equalsIgnoreCase(scheme, "AzureMSI"))
				throw ErrorFactory.create("SharePoint Online over REST needs an OAuth token: set OAuthAccessToken, or InitiateOAuth with OAuthClientId.");
		} else if (!StringUtils.equalsIgnoreCase(scheme, "AzureServicePrincipal") && !StringUtils.equalsIgnoreCase(scheme, "AzureServicePrincipalCert") && !hasToken)
			throw ErrorFactory.create("The authentication scheme {0} is not supported for SharePoint Online over REST; use OAuth or an Azure AD scheme.", scheme);
		checked = true;
	}

	@Override
	public boolean isConnected() throws Exception {
		ensureAuthenticated();
		return super.isConnected();
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema, String name, String[] types) throws Exception {
		ensureAuthenticated();
		return super.getTables(catalog, schema, name, types);
	}

	@Override
	public ColumnDefinition[] getColumns(String catalog, String schema, String table, String column) throws Exception {
		ensureAuthenticated();
		return super.getColumns(catalog, schema, table, column);
	}

	@Override
	public SiteContext createResultSet(ResultHolder command) throws Exception {
		ensureAuthenticated();
		return super.createResultSet(command);
	}

	@Override
	public SchemaConnection openSession() throws Exception {
		return new OnlineAuthConnection(owner, delegate.openSession());
	}
}

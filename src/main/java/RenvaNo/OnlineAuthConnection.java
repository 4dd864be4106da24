package RenvaNo;

import java.util.Hashtable;

// The layer for SharePoint Online over REST without SSO: every call needs an OAuth token (SharepointAuth refuses a call
// without one). Before the first call the layer gets the token when the connection has none but can get one by itself: a
// service principal's client credentials (AuthScheme=AzureServicePrincipal with OAuthClientId) or a refresh token
// (OAuthRefreshToken), by the GetOAuthAccessToken operation; the token is kept in the connection's OAuthAccessToken.
// resetOAuth (ResetOAuth CREDENTIALS) drops the token it got, so the next call gets a new one.
public class OnlineAuthConnection extends DelegatingDatabase implements OAuthConnection {
	private boolean checked;
	private String token; // the token this layer got and put in OAuthAccessToken

	public OnlineAuthConnection(SharePointContext owner, SchemaConnection delegate) {
		super(owner, delegate);
	}

	private synchronized void ensureAuthenticated() throws ServiceException {
		if (checked)
			return;
		checked = true;
		boolean servicePrincipal = StringUtils.equalsIgnoreCase(owner.getCachedValue("authscheme"), "AzureServicePrincipal")
				&& !StringUtils.isNullOrEmpty(owner.getCachedValue("oauthclientid"));
		if (!StringUtils.isNullOrEmpty(owner.getCachedValue("oauthaccesstoken")) || !(owner instanceof ClientConnection)
				|| !servicePrincipal && StringUtils.isNullOrEmpty(owner.getCachedValue("oauthrefreshtoken")))
			return;
		Hashtable<String, String> inputs = new Hashtable<String, String>();
		inputs.put("operationName", "GetOAuthAccessToken");
		inputs.put("granttype", servicePrincipal ? "CLIENT_CREDENTIALS" : "REFRESH");
		for (PropertyBag row : ((ClientConnection) owner).runOperation("RSSBUS.SHAREPOINTRESTADOOPS.EXECUTEOPERATION", inputs, null)) {
			((ClientConnection) owner).setProperty("oauthaccesstoken", token = row.get("OAuthAccessToken"));
			if (row.get("OAuthRefreshToken") != null)
				((ClientConnection) owner).setProperty("oauthrefreshtoken", row.get("OAuthRefreshToken"));
		}
	}

	public synchronized void resetOAuth() {
		if (token != null && token.equals(owner.getCachedValue("oauthaccesstoken")))
			((ClientConnection) owner).setProperty("oauthaccesstoken", null);
		token = null;
		checked = false;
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
}

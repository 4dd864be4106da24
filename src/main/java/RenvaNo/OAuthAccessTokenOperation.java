package RenvaNo;

// GetOAuthAccessToken / RefreshOAuthAccessToken (GrantType REFRESH): POST the token endpoint (OAuthAccessTokenURL, else
// AzureOAuthConfig's for AzureEnvironment, AzureTenant or ADFSServer) with the code (OAuthVerifier), OAuthRefreshToken or
// (GrantType CLIENT_CREDENTIALS) the client's own credentials; outputs OAuthAccessToken, OAuthRefreshToken, ExpiresIn
public class OAuthAccessTokenOperation extends SharepointRequest {
	@Override
	public void execute(RequestContext context) throws ServiceException {
		PropertyBag prop = OAuthAuthorizationUrlOperation.settings(context, "AuthURL");
		boolean refresh = "REFRESH".equalsIgnoreCase(context.getInput("granttype")), ownCredentials = "CLIENT_CREDENTIALS".equalsIgnoreCase(context.getInput("granttype"));
		StringBuilder form = new StringBuilder("client_id=").append(StringUtils.urlEncode(StringUtils.defaultIfEmpty(context.getInput("oauthclientid"), "")));
		if (!StringUtils.isNullOrEmpty(context.getInput("oauthclientsecret")))
			form.append("&client_secret=").append(StringUtils.urlEncode(context.getInput("oauthclientsecret")));
		form.append("&scope=").append(StringUtils.urlEncode(prop.get("scope")));
		if (ownCredentials)
			form.append("&grant_type=client_credentials");
		else if (refresh)
			form.append("&grant_type=refresh_token&refresh_token=").append(StringUtils.urlEncode(StringUtils.defaultIfEmpty(context.getInput("oauthrefreshtoken"), "")));
		else
			form.append("&grant_type=authorization_code&code=").append(StringUtils.urlEncode(StringUtils.defaultIfEmpty(context.getInput("oauthverifier"), "")))
					.append("&redirect_uri=").append(StringUtils.urlEncode(StringUtils.defaultIfEmpty(context.getInput("callbackurl"), "http://localhost:33333")));
		String url = context.getInput("oauthaccesstokenurl");
		if (StringUtils.isNullOrEmpty(url)) {
			AzureOAuthConfig config = new AzureOAuthConfig(null, prop);
			config.applyConnectionSettings(context, prop);
			config.applyGrantParams(context, prop);
			url = prop.get("tokenurl");
		}
		client = new RestCall(url);
		client.accept = "application/json";
		client.errorPaths = new String[] { "/json/error_description", "/json/error" };
		client.setBody(form.toString());
		client.contentType = "application/x-www-form-urlencoded";
		JsonReader reader = new JsonReader();
		reader.setJson(client.execute("POST"));
		context.setOutput("OAuthAccessToken", reader.has("/json/access_token") ? reader.getString() : null);
		context.setOutput("OAuthRefreshToken", reader.has("/json/refresh_token") ? reader.getString() : context.getInput("oauthrefreshtoken"));
		context.setOutput("ExpiresIn", reader.has("/json/expires_in") ? reader.getString() : null);
		context.commitRow();
	}
}

package RenvaNo;

// GetOAuthAuthorizationURL: the Azure AD (v2.0) authorization URL for OAuthClientId, CallbackURL, Scope and State (output URL);
// the endpoint is OAuthAuthorizationURL when given, else login.microsoftonline.com/{AzureTenant|common}
public class OAuthAuthorizationUrlOperation implements Describable {
	@Override
	public void execute(RequestContext context) throws ServiceException {
		String url = StringUtils.defaultIfEmpty(context.getInput("oauthauthorizationurl"), endpoint(context, "authorize"));
		StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
		sb.append("client_id=").append(StringUtils.urlEncode(StringUtils.defaultIfEmpty(context.getInput("oauthclientid"), "")));
		sb.append("&response_type=code&response_mode=query");
		sb.append("&redirect_uri=").append(StringUtils.urlEncode(StringUtils.defaultIfEmpty(context.getInput("callbackurl"), "http://localhost:33333")));
		sb.append("&scope=").append(StringUtils.urlEncode(scope(context)));
		if (!StringUtils.isNullOrEmpty(context.getInput("state")))
			sb.append("&state=").append(StringUtils.urlEncode(context.getInput("state")));
		context.setOutput("URL", sb.toString());
		context.commitRow();
	}

	static String endpoint(RequestContext context, String kind) {
		return "https://login.microsoftonline.com/" + StringUtils.defaultIfEmpty(context.getInput("azuretenant"), "common") + "/oauth2/v2.0/" + kind;
	}

	// a scope starting with '.' (".default") is relative to the site's host; offline_access asks for a refresh token
	static String scope(RequestContext context) {
		String scope = StringUtils.defaultIfEmpty(context.getInput("scope"), ".default");
		if (scope.startsWith(".")) {
			String url = StringUtils.defaultIfEmpty(context.getInput("url"), "");
			int host = url.indexOf('/', url.indexOf("://") + 3);
			scope = (host < 0 ? url : url.substring(0, host)) + "/" + scope;
		}
		return scope.contains("offline_access") ? scope : scope + " offline_access";
	}
}

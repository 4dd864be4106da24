package RenvaNo;

// GetAdminOAuthAuthorizationURL (REST): the Azure AD admin consent URL for the app (inputs oauthclientid, callbackurl, state,
// azuretenant, azureenvironment); output URL.
public class AdminOAuthAuthorizationUrlOperation implements Describable {
	public void execute(RequestContext ctx) throws ServiceException {
		String clientId = ctx.getInput("oauthclientid");
		if (StringUtils.isNullOrEmpty(clientId))
			throw ErrorFactory2.error("OAuthClientId is required to get the admin consent URL.");
		String tenant = StringUtils.defaultIfEmpty(ctx.getInput("azuretenant"), "common");
		StringBuilder url = new StringBuilder(AzureEndpoints.adminConsentUrl(ctx.getInput("azureenvironment"), tenant, 1));
		url.append("?client_id=").append(java.net.URLEncoder.encode(clientId, java.nio.charset.StandardCharsets.UTF_8));
		if (!StringUtils.isNullOrEmpty(ctx.getInput("callbackurl")))
			url.append("&redirect_uri=").append(java.net.URLEncoder.encode(ctx.getInput("callbackurl"), java.nio.charset.StandardCharsets.UTF_8));
		if (!StringUtils.isNullOrEmpty(ctx.getInput("state")))
			url.append("&state=").append(java.net.URLEncoder.encode(ctx.getInput("state"), java.nio.charset.StandardCharsets.UTF_8));
		ctx.setOutput("URL", url.toString());
		ctx.commitRow();
	}
}

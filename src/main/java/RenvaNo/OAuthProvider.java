package RenvaNo;

// Base of an OAuth 2.0 provider: the token request (endpoint settings and credentials read from the operation's
// inputs) that the subclass completes, and the encoded keys protecting cached tokens.
public abstract class OAuthProvider {
	private static final String[][] INPUTS = { { "oauthclientid", "client_id" }, { "oauthclientsecret", "client_secret" },
			{ "callbackurl", "redirect_uri" }, { "oauthverifier", "code" }, { "oauthrefreshtoken", "refresh_token" },
			{ "oauthaccesstoken", "access_token" }, { "scope", "scope" }, { "state", "state" }, { "url", "url" },
			{ "oauthauthorizationurl", "authorization_url" }, { "oauthaccesstokenurl", "token_url" }, { "authscheme", "authscheme" },
			{ "azuretenant", "tenant" }, { "grant_type", "grant_type" } };

	// a token request of the inputs given: grant_type authorization_code when a code (verifier) is given, refresh_token
	// when a refresh token is, else client_credentials
	public PropertyBag createTokenRequest(RequestContext params) throws ServiceException {
		PropertyBag request = new PropertyBag();
		for (String[] n : INPUTS) {
			String v = params.getInput(n[0]);
			if (!StringUtils.isNullOrEmpty(v))
				request.setValue(n[1], v);
		}
		if (StringUtils.isNullOrEmpty(request.getValue("grant_type")))
			request.setValue("grant_type", !StringUtils.isNullOrEmpty(request.getValue("code")) ? "authorization_code"
					: !StringUtils.isNullOrEmpty(request.getValue("refresh_token")) ? "refresh_token" : "client_credentials");
		request.setValue("sensitiveurlparams", "");
		return request;
	}

	public abstract String getEncodedPrimaryKey();

	public abstract String getEncodedSecondaryKey();
}

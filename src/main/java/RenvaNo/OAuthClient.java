package RenvaNo;

// The OAuth 2 client under the Dropbox connector's names.
public class OAuthClient extends OAuthHelper {
	public OAuthClient(Object parent, Object configuration, Object owner) {
		super(parent, configuration, owner);
	}

	public void setServerUrls(String authUrl, String tokenUrl, String scope) {
		configure(authUrl, tokenUrl, scope);
	}

	public OptionSet getHttpClient() {
		return getOptions();
	}

	public boolean handlesProperty(PropertyRequest request) {
		return handles(request);
	}

	public boolean isTokenRefreshRequired() {
		return isRefreshPending();
	}

	public void setTokenRefreshRequired(boolean required) {
		setRefreshPending(required);
	}

	public String getAuthorization() {
		return getAuthorizationHeader();
	}
}

package RenvaNo;

// The OAuth 2 client under the Azure Files connector's names. Its credentials are its own settings:
// account = client id, key = client secret, secret = refresh token, SAS token = the access token.
public class AuthHelper extends OAuthHelper {
	public AuthHelper(Object parent, Object configuration, Object owner) {
		super(parent, configuration, owner);
	}

	public String getProperty(PropertyRequest request) throws CryptoException {
		return handleProperty(request);
	}

	public AuthHelper getCredentials() {
		return this;
	}

	public boolean hasCredentials() {
		return isEnabled();
	}

	private void set(String name, String value) {
		handleProperty(new PropertyRequest(name, value));
	}

	public void setAccount(String value) { set("OAuthClientId", value); }
	public void setKey(String value) { set("OAuthClientSecret", value); }
	public void setSecret(String value) { set("OAuthRefreshToken", value); }
	public void setSasToken(String value) { set("OAuthAccessToken", value); }

	public String getToken() {
		return handleProperty(new PropertyRequest("OAuthAccessToken", null));
	}

	// a token is to be fetched before the next request
	public boolean isPending() {
		return isEnabled() && (getToken().length() == 0 || isRefreshPending());
	}

	public void setPending(boolean pending) {
		setRefreshPending(pending);
	}

	// the bearer authorization when OAuth is used, else ""
	public String getDestination() {
		return isEnabled() ? getAuthorizationHeader() : "";
	}
}

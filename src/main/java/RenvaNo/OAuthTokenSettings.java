package RenvaNo;

// OAuth settings of a connection given a bare OAuthAccessToken (no OAuth client): the token is all there is to reset.
public class OAuthTokenSettings extends OAuthSettings {
	public OAuthTokenSettings(String accessToken) {
		this.accessToken = accessToken;
	}
}

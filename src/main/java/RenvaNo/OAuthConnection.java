package RenvaNo;

// A connection of the schema stack that holds OAuth credentials; resetOAuth drops them so the next request authorizes again.
public interface OAuthConnection {
	void resetOAuth() throws Exception;
}

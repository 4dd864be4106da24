package RenvaNo;

// Inputs of ResetOAuth: Mode ALL forgets the OAuth settings, TOKEN (the default) the token only, CREDENTIALS also
// makes each OAuth connection of the stack authorize again.
public class OAuthResetRequest {
	private final String mode;

	public OAuthResetRequest(String mode) {
		this.mode = StringUtils.isEmpty(mode) ? "TOKEN" : mode.toUpperCase();
	}

	public String getMode() {
		return mode;
	}

	public boolean isResetAll() {
		return mode.equals("ALL");
	}

	public boolean isResetToken() {
		return mode.equals("TOKEN") || mode.equals("CREDENTIALS");
	}
}

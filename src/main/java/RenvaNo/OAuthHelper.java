package RenvaNo;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;

// OAuth 2 client of the cloud connectors: the OAuth* settings (OAuthClientId, OAuthClientSecret, OAuthAccessToken,
// OAuthRefreshToken, OAuthScope, OAuthServerAuthURL, OAuthServerTokenURL) and the bearer authorization, a token being
// fetched from the token URL (refresh token grant, else client credentials) when none is set or it has expired.
public class OAuthHelper {
	private final Hashtable<String, String> settings = new Hashtable<>();
	private final OptionSet options = new OptionSet(null, null);
	private long expiresAt = Long.MAX_VALUE;
	private boolean refreshPending = false;

	public OAuthHelper(Object parent, Object configuration, Object owner) {
	}

	private String get(String key) {
		return settings.getOrDefault(key, "");
	}

	public void configure(String authUrl, String tokenUrl, String scope) {
		settings.put("oauthserverauthurl", authUrl);
		settings.put("oauthservertokenurl", tokenUrl);
		settings.put("oauthscope", scope);
	}

	public OptionSet getOptions() {
		return options;
	}

	public boolean handles(PropertyRequest request) {
		return request.getName().toLowerCase().startsWith("oauth");
	}

	public String handleProperty(PropertyRequest request) throws CryptoException {
		String key = request.getName().toLowerCase();
		if (request.isGet())
			return get(key);
		settings.put(key, request.getValue());
		if (key.equals("oauthaccesstoken"))
			expiresAt = Long.MAX_VALUE;
		return "";
	}

	public boolean isEnabled() {
		return get("oauthclientid").length() > 0 || get("oauthaccesstoken").length() > 0 || get("oauthrefreshtoken").length() > 0;
	}

	public boolean isRefreshPending() {
		return refreshPending || System.currentTimeMillis() >= expiresAt;
	}

	public void setRefreshPending(boolean pending) {
		refreshPending = pending;
	}

	public String getAuthorizationHeader() throws CryptoException {
		if (get("oauthaccesstoken").length() == 0 || isRefreshPending())
			fetchToken();
		return "Bearer " + get("oauthaccesstoken");
	}

	private void fetchToken() {
		ByteBuffer form = new ByteBuffer();
		String headers = "Content-Type: application/x-www-form-urlencoded\r\n";
		if (get("oauthrefreshtoken").length() > 0) {
			form.append("grant_type=refresh_token&refresh_token=");
			form.appendEncoded(get("oauthrefreshtoken"));
		} else
			form.append("grant_type=client_credentials");
		if (get("oauthscope").length() > 0) {
			form.append("&scope=");
			form.appendEncoded(get("oauthscope"));
		}
		if (options.getMode() == 0)
			headers += "Authorization: Basic " + Base64.getEncoder().encodeToString((get("oauthclientid") + ":" + get("oauthclientsecret")).getBytes(StandardCharsets.UTF_8)) + "\r\n";
		else {
			form.append("&client_id=");
			form.appendEncoded(get("oauthclientid"));
			form.append("&client_secret=");
			form.appendEncoded(get("oauthclientsecret"));
		}
		HttpResponse<byte[]> r = RestComponent.exchange(RestComponent.newClient(), "POST", get("oauthservertokenurl"), headers, form.getBytes());
		ResponseDocument doc = new ResponseDocument();
		doc.load(new String(r.body(), StandardCharsets.UTF_8));
		try {
			doc.parse();
		} catch (CryptoException ignore) {
		}
		if (r.statusCode() >= 400 || !doc.has("/json/access_token")) {
			String error = doc.has("/json/error") ? doc.getValue() : "HTTP " + r.statusCode();
			throw new CryptoException(603, "OAuth token request failed: " + error + (doc.has("/json/error_description") ? ": " + doc.getValue() : ""));
		}
		doc.select("/json/access_token");
		settings.put("oauthaccesstoken", doc.getValue());
		if (doc.has("/json/refresh_token"))
			settings.put("oauthrefreshtoken", doc.getValue());
		expiresAt = doc.has("/json/expires_in") ? System.currentTimeMillis() + 1000 * (Long.parseLong(doc.getValue()) - 30) : Long.MAX_VALUE;
		refreshPending = false;
	}
}

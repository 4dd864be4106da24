// Stand-in for Azure AD (login.microsoftonline.com), serving also as the OAuth token endpoint of Box and Dropbox:
// POST .../token with grant_type=client_credentials (client id and secret as form fields or HTTP Basic) or
// grant_type=refresh_token returns an access token (a JWT signed by HMAC-SHA256 with SIGNING_KEY, which the other
// stand-ins check) and a refresh token. GET .../authorize?client_id&redirect_uri&scope&state (a user who signs in at once)
// redirects to redirect_uri with a code, which grant_type=authorization_code (same client and redirect_uri) redeems once. Listens on 127.0.0.1 only; the clients are given on the command line.
// Start: java stubs/AzureAdStub.java PORT SIGNING_KEY CLIENT_ID:SECRET [CLIENT_ID:SECRET ...]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AzureAdStub {
	static final Map<String, String> clients = new HashMap<>(), refreshTokens = new ConcurrentHashMap<>(), codes = new ConcurrentHashMap<>(); // code -> client id + " " + redirect_uri
	static String signingKey;

	public static void main(String[] args) throws Exception {
		signingKey = args[1];
		for (int i = 2; i < args.length; i++)
			clients.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", AzureAdStub::handle);
		server.start();
		System.out.println("AzureAdStub listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	static void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = ex.getRequestMethod().equals("GET") ? String.valueOf(ex.getRequestURI().getRawQuery()) : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&"))
			if (pair.indexOf('=') > 0)
				form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		String basic = ex.getRequestHeaders().getFirst("Authorization");
		if (basic != null && basic.startsWith("Basic ")) {
			String[] idSecret = new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2);
			form.put("client_id", idSecret[0]);
			form.put("client_secret", idSecret.length > 1 ? idSecret[1] : "");
		}
		String grant = form.getOrDefault("grant_type", ""), client = form.getOrDefault("client_id", "");
		if (ex.getRequestMethod().equals("GET") && ex.getRequestURI().getPath().endsWith("/authorize")) {
			if (!clients.containsKey(client))
				reply(ex, 400, error("unauthorized_client", "AADSTS700016: Application with identifier '" + client + "' was not found."));
			else {
				String code = UUID.randomUUID().toString(), redirect = form.getOrDefault("redirect_uri", "");
				codes.put(code, client + " " + redirect);
				ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + (form.containsKey("state") ? "&state=" + URLEncoder.encode(form.get("state"), StandardCharsets.UTF_8) : ""));
				ex.sendResponseHeaders(302, -1);
				ex.close();
			}
		} else if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().endsWith("/token"))
			reply(ex, 404, error("invalid_request", "AADSTS900561: The endpoint only accepts POST requests to .../token."));
		else if (grant.equals("refresh_token")) {
			client = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
			if (client == null)
				reply(ex, 400, error("invalid_grant", "AADSTS70000: The refresh token is not valid."));
			else
				issue(ex, client, form);
		} else if (grant.equals("authorization_code")) {
			if (!(client + " " + form.getOrDefault("redirect_uri", "")).equals(codes.remove(form.getOrDefault("code", ""))))
				reply(ex, 400, error("invalid_grant", "AADSTS70008: The provided authorization code or refresh token has expired or is not valid."));
			else if (!clients.get(client).equals(form.get("client_secret")))
				reply(ex, 401, error("invalid_client", "AADSTS7000215: Invalid client secret provided."));
			else
				issue(ex, client, form);
		} else if (!grant.equals("client_credentials"))
			reply(ex, 400, error("unsupported_grant_type", "AADSTS70003: The grant type " + grant + " is not supported."));
		else if (!clients.containsKey(client) || !clients.get(client).equals(form.get("client_secret")))
			reply(ex, 401, error("invalid_client", "AADSTS7000215: Invalid client secret provided."));
		else
			issue(ex, client, form);
	}

	static String b64(byte[] data) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}

	static void issue(HttpExchange ex, String client, Map<String, String> form) throws IOException {
		String claims = String.format("{\"sub\":\"%s\",\"aud\":\"%s\",\"exp\":%d}", client, form.getOrDefault("scope", form.getOrDefault("resource", "")), System.currentTimeMillis() / 1000 + 3600);
		String token = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." + b64(claims.getBytes(StandardCharsets.UTF_8));
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(signingKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			token += "." + b64(mac.doFinal(token.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IOException(e);
		}
		String refresh = UUID.randomUUID().toString();
		refreshTokens.put(refresh, client);
		reply(ex, 200, String.format("{\"token_type\":\"Bearer\",\"expires_in\":3600,\"access_token\":\"%s\",\"refresh_token\":\"%s\"}", token, refresh));
	}

	static String error(String code, String description) {
		return String.format("{\"error\":\"%s\",\"error_description\":\"%s\"}", code, description);
	}

	static void reply(HttpExchange ex, int status, String json) throws IOException {
		byte[] out = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}

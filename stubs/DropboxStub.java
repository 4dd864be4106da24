// Stand-in for Dropbox (api.dropboxapi.com, content.dropboxapi.com): upload sessions (POST
// /2/files/upload_session/start with the first bytes, append_v2 at the session's current offset, finish committing to
// a path) and POST /2/files/download. Arguments come as the Dropbox-API-Arg header or the arg URL parameter; upload
// bodies must be application/octet-stream, a download has no body type. Requests need a bearer token (header, or
// authorization URL parameter) signed by the token stand-in (AzureAdStub) with SIGNING_KEY.
// Listens on 127.0.0.1 only; files are kept in memory.
// Start: java stubs/DropboxStub.java PORT SIGNING_KEY
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DropboxStub {
	static final Map<String, ByteArrayOutputStream> sessions = new ConcurrentHashMap<>();
	static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	static String signingKey;

	public static void main(String[] args) throws Exception {
		signingKey = args[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", DropboxStub::handle);
		server.start();
		System.out.println("DropboxStub listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}]*)").matcher(json); // a string (escapes undone) or a bare value
		return !m.find() ? "" : m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(1).trim();
	}

	static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	// Dropbox's content hash: SHA-256 of the SHA-256 digests of the 4 MiB blocks
	static String contentHash(byte[] data) throws Exception {
		MessageDigest all = MessageDigest.getInstance("SHA-256");
		for (int offset = 0; offset < data.length; offset += 4 << 20)
			all.update(MessageDigest.getInstance("SHA-256").digest(Arrays.copyOfRange(data, offset, Math.min(data.length, offset + (4 << 20)))));
		return hex(all.digest());
	}

	static boolean validToken(String authorization) throws Exception {
		String[] p = authorization == null || !authorization.startsWith("Bearer ") ? new String[0] : authorization.substring(7).split("\\.");
		if (p.length != 3)
			return false;
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(signingKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		String signature = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal((p[0] + "." + p[1]).getBytes(StandardCharsets.UTF_8)));
		String exp = field(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8), "exp");
		return signature.equals(p[2]) && !exp.isEmpty() && Long.parseLong(exp) > System.currentTimeMillis() / 1000;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> params = new ConcurrentHashMap<>();
			String query = ex.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&"))
				if (pair.indexOf('=') > 0)
					params.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
			String arg = ex.getRequestHeaders().containsKey("Dropbox-API-Arg") ? ex.getRequestHeaders().getFirst("Dropbox-API-Arg") : params.getOrDefault("arg", "{}");
			String auth = ex.getRequestHeaders().containsKey("Authorization") ? ex.getRequestHeaders().getFirst("Authorization") : params.get("authorization");
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String call = path.replaceFirst("^/2/", ""), sessionId = field(arg, "session_id");
			ByteArrayOutputStream session = sessions.get(sessionId);
			if (!validToken(auth))
				error(ex, 401, "invalid_access_token", "");
			else if (!ex.getRequestMethod().equals("POST") || !call.matches("files/(upload_session/(start|append_v2|finish)|download)"))
				reply(ex, 404, "text/plain", ("Unknown API function: " + path).getBytes(StandardCharsets.UTF_8));
			else if (call.startsWith("files/upload") != type.equals("application/octet-stream") && !(call.equals("files/download") && type.startsWith("text/plain")))
				reply(ex, 400, "text/plain", ("Error in call to API function \"" + call + "\": Bad HTTP \"Content-Type\" header: \"" + type + "\".").getBytes(StandardCharsets.UTF_8));
			else if (call.endsWith("/start")) {
				sessionId = UUID.randomUUID().toString();
				sessions.put(sessionId, new ByteArrayOutputStream());
				sessions.get(sessionId).write(body);
				reply(ex, 200, "application/json", ("{\"session_id\":\"" + sessionId + "\"}").getBytes(StandardCharsets.UTF_8));
			} else if (call.startsWith("files/upload") && session == null)
				error(ex, 409, "lookup_failed/not_found", ",\"lookup_failed\":{\".tag\":\"not_found\"}");
			else if (call.startsWith("files/upload") && Long.parseLong(field(arg, "offset")) != session.size())
				error(ex, 409, "lookup_failed/incorrect_offset", ",\"lookup_failed\":{\".tag\":\"incorrect_offset\",\"correct_offset\":" + session.size() + "}");
			else if (call.endsWith("/append_v2")) {
				session.write(body);
				reply(ex, 200, "application/json", "null".getBytes(StandardCharsets.UTF_8));
			} else if (call.endsWith("/finish")) {
				String target = field(arg.substring(arg.indexOf("\"commit\"")), "path");
				session.write(body);
				if (files.containsKey(target.toLowerCase()))
					error(ex, 409, "path/conflict/file", ",\"path\":{\".tag\":\"conflict\"}");
				else {
					sessions.remove(sessionId);
					files.put(target.toLowerCase(), session.toByteArray());
					reply(ex, 200, "application/json", metadata(target, session.toByteArray()).getBytes(StandardCharsets.UTF_8));
				}
			} else {
				String target = field(arg, "path");
				byte[] data = files.get(target.toLowerCase());
				if (data == null)
					error(ex, 409, "path/not_found", ",\"path\":{\".tag\":\"not_found\"}");
				else {
					ex.getResponseHeaders().set("Dropbox-API-Result", metadata(target, data));
					reply(ex, 200, "application/octet-stream", data);
				}
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	static String metadata(String path, byte[] data) throws Exception {
		return String.format("{\".tag\":\"file\",\"name\":\"%s\",\"id\":\"id:%08x\",\"path_lower\":\"%s\",\"path_display\":\"%s\",\"size\":%d,\"content_hash\":\"%s\"}",
				json(path.substring(path.lastIndexOf('/') + 1)), path.toLowerCase().hashCode(), json(path.toLowerCase()), json(path), data.length, contentHash(data));
	}

	static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	// summary "a/b" has the tag a; detail is the rest of the error object
	static void error(HttpExchange ex, int status, String summary, String detail) throws IOException {
		String tag = summary.split("/")[0];
		reply(ex, status, "application/json", String.format("{\"error_summary\":\"%s/...\",\"error\":{\".tag\":\"%s\"%s}}", summary, tag, detail).getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}

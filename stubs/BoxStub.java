// Stand-in for Box (api.box.com, upload.box.com): chunked upload sessions (POST /api/2.0/files/upload_sessions;
// PUT each part with Content-Range and its SHA-1 as "Digest: sha=<base64>"; GET .../parts; POST .../commit with the
// parts and the whole file's SHA-1 Digest) and GET /2.0/files/{id}/content. Parts must be PART_SIZE bytes (the last
// one may be shorter). Requests need a bearer token signed by the token stand-in (AzureAdStub) with SIGNING_KEY.
// Listens on 127.0.0.1 only; files are kept in memory.
// Start: java stubs/BoxStub.java PORT SIGNING_KEY [PART_SIZE]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BoxStub {
	static class Session {
		String name;
		long size;
		final TreeMap<Long, byte[]> parts = new TreeMap<>();
	}

	static final Map<String, Session> sessions = new ConcurrentHashMap<>();
	static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	static String signingKey;
	static int partSize;

	public static void main(String[] args) throws Exception {
		signingKey = args[1];
		partSize = args.length > 2 ? Integer.parseInt(args[2]) : 8 << 20;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", BoxStub::handle);
		server.start();
		System.out.println("BoxStub listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}]*)").matcher(json); // a string (escapes undone) or a bare value
		return !m.find() ? "" : m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(1).trim();
	}

	static byte[] sha1(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(data);
	}

	static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	static String partJson(long offset, byte[] data) throws Exception {
		return String.format("{\"part_id\":\"%08X\",\"offset\":%d,\"size\":%d,\"sha1\":\"%s\"}", offset / partSize, offset, data.length, hex(sha1(data)));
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
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), host = "http://" + ex.getRequestHeaders().getFirst("Host");
			String digest = String.valueOf(ex.getRequestHeaders().getFirst("Digest")).replaceFirst("^sha=", "");
			byte[] body = ex.getRequestBody().readAllBytes();
			Matcher m;
			if (!validToken(ex.getRequestHeaders().getFirst("Authorization")))
				error(ex, 401, "unauthorized", "The access token is missing, invalid or expired.");
			else if (method.equals("POST") && path.equals("/api/2.0/files/upload_sessions")) {
				Session s = new Session();
				String json = new String(body, StandardCharsets.UTF_8), id = UUID.randomUUID().toString().replace("-", "");
				s.name = field(json, "file_name");
				s.size = Long.parseLong(field(json, "file_size"));
				sessions.put(id, s);
				String url = host + "/api/2.0/files/upload_sessions/" + id;
				reply(ex, 201, String.format("{\"id\":\"%s\",\"type\":\"upload_session\",\"part_size\":%d,\"total_parts\":%d,\"num_parts_processed\":0,"
						+ "\"session_endpoints\":{\"upload_part\":\"%s\",\"list_parts\":\"%s/parts\",\"commit\":\"%s/commit\",\"abort\":\"%s\"}}",
						id, partSize, (s.size + partSize - 1) / partSize, url, url, url, url));
			} else if ((m = Pattern.compile("/api/2\\.0/files/upload_sessions/(\\w+)(/parts|/commit)?").matcher(path)).matches()) {
				Session s = sessions.get(m.group(1));
				String action = method + (m.group(2) == null ? "" : m.group(2));
				if (s == null)
					error(ex, 404, "not_found", "No upload session " + m.group(1) + ".");
				else if (action.equals("PUT")) {
					Matcher r = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Range")));
					long first = r.matches() ? Long.parseLong(r.group(1)) : -1, last = r.matches() ? Long.parseLong(r.group(2)) : -1;
					if (!r.matches() || Long.parseLong(r.group(3)) != s.size || last - first + 1 != body.length || first % partSize != 0
							|| body.length != Math.min(partSize, s.size - first))
						error(ex, 416, "range_not_satisfiable", "The part's Content-Range does not fit the session (part size " + partSize + ").");
					else if (!Base64.getEncoder().encodeToString(sha1(body)).equals(digest))
						error(ex, 412, "sha1_mismatch", "The part's Digest does not match its content.");
					else {
						s.parts.put(first, body);
						reply(ex, 200, "{\"part\":" + partJson(first, body) + "}");
					}
				} else if (action.equals("GET/parts")) {
					StringBuilder entries = new StringBuilder();
					for (Map.Entry<Long, byte[]> e : s.parts.entrySet())
						entries.append(entries.length() > 0 ? "," : "").append(partJson(e.getKey(), e.getValue()));
					reply(ex, 200, "{\"entries\":[" + entries + "],\"total_count\":" + s.parts.size() + "}");
				} else if (action.equals("POST/commit")) {
					ByteArrayOutputStream whole = new ByteArrayOutputStream();
					Matcher part = Pattern.compile("\\{[^{}]*\\}").matcher(new String(body, StandardCharsets.UTF_8));
					boolean listed = true;
					for (long offset = 0; offset < s.size; offset = whole.size()) {
						byte[] data = s.parts.get(offset);
						if (data == null || !part.find() || !field(part.group(), "sha1").equals(hex(sha1(data))) || Long.parseLong(field(part.group(), "offset")) != offset) {
							listed = false;
							break;
						}
						whole.write(data);
					}
					if (!listed || part.find())
						error(ex, 400, "invalid_parts", "The committed parts are not the uploaded parts, in order, covering the file.");
					else if (!Base64.getEncoder().encodeToString(sha1(whole.toByteArray())).equals(digest))
						error(ex, 412, "sha1_mismatch", "The file's Digest does not match its content.");
					else {
						String id = String.valueOf(100000 + files.size());
						files.put(id, whole.toByteArray());
						sessions.remove(m.group(1));
						reply(ex, 201, String.format("{\"entries\":[{\"type\":\"file\",\"id\":\"%s\",\"name\":\"%s\",\"size\":%d,\"sha1\":\"%s\"}],\"total_count\":1}",
								id, s.name, whole.size(), hex(sha1(whole.toByteArray()))));
					}
				} else if (action.equals("DELETE")) {
					sessions.remove(m.group(1));
					reply(ex, 204, null);
				} else
					error(ex, 405, "method_not_allowed", action + " is not allowed here.");
			} else if (method.equals("GET") && (m = Pattern.compile("/2\\.0/files/(\\w+)/content").matcher(path)).matches() && files.containsKey(m.group(1))) {
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				ex.sendResponseHeaders(200, files.get(m.group(1)).length == 0 ? -1 : files.get(m.group(1)).length);
				ex.getResponseBody().write(files.get(m.group(1)));
				ex.close();
			} else
				error(ex, 404, "not_found", "Not found: " + method + " " + path);
		} catch (Exception e) {
			error(ex, 500, "internal_server_error", e.toString().replace('"', '\''));
		}
	}

	static void error(HttpExchange ex, int status, String code, String message) throws IOException {
		reply(ex, status, String.format("{\"type\":\"error\",\"status\":%d,\"code\":\"%s\",\"message\":\"%s\"}", status, code, message));
	}

	static void reply(HttpExchange ex, int status, String json) throws IOException {
		byte[] out = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}

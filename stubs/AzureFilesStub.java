// Stand-in for Azure Files (https://{account}.file.core.windows.net), addressed path-style as
// http://127.0.0.1:PORT/{account}/{share}/{path}: create a share (PUT ?restype=share) or directory (PUT
// ?restype=directory), create a file (PUT, x-ms-type: file, x-ms-content-length) or copy one (x-ms-copy-source), write a
// range (PUT ?comp=range, x-ms-range, x-ms-write: update), lease a file (PUT ?comp=lease, x-ms-lease-action acquire,
// release or break; writes to a leased file need its x-ms-lease-id), read (GET, optional x-ms-range) and delete.
// Every request must carry a valid Shared Key signature under ACCOUNT_KEY (base64), with an x-ms-date within 15
// minutes, or a bearer token signed by the token stand-in (AzureAdStub) with SIGNING_KEY and
// x-ms-file-request-intent: backup. Listens on 127.0.0.1 only; files are kept in memory.
// Start: java stubs/AzureFilesStub.java PORT ACCOUNT ACCOUNT_KEY [SIGNING_KEY]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AzureFilesStub {
	static final String[] STANDARD = {"Content-Encoding", "Content-Language", "Content-Length", "Content-MD5", "Content-Type", "Date", "If-Modified-Since", "If-Match", "If-None-Match", "If-Unmodified-Since", "Range"};
	static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	static final Map<String, String> leases = new ConcurrentHashMap<>();
	static final Set<String> folders = ConcurrentHashMap.newKeySet();
	static String account, accountKey, signingKey;

	public static void main(String[] args) throws Exception {
		account = args[1];
		accountKey = args[2];
		signingKey = args.length > 3 ? args[3] : null;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", AzureFilesStub::handle);
		server.start();
		System.out.println("AzureFilesStub listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	static byte[] hmac(byte[] key, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	static String header(HttpExchange ex, String name) {
		String value = ex.getRequestHeaders().getFirst(name);
		return value == null ? "" : value.trim();
	}

	static boolean authorized(HttpExchange ex, Map<String, String> query) throws Exception {
		String auth = header(ex, "Authorization");
		if (auth.startsWith("Bearer ") && signingKey != null && header(ex, "x-ms-file-request-intent").equals("backup")) {
			String[] p = auth.substring(7).split("\\.");
			Matcher exp = Pattern.compile("\"exp\":(\\d+)").matcher(p.length == 3 ? new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8) : "");
			return p.length == 3 && p[2].equals(Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(signingKey.getBytes(StandardCharsets.UTF_8), p[0] + "." + p[1])))
					&& exp.find() && Long.parseLong(exp.group(1)) > System.currentTimeMillis() / 1000;
		}
		StringBuilder s = new StringBuilder(ex.getRequestMethod());
		for (String name : STANDARD)
			s.append('\n').append(name.equals("Content-Length") && header(ex, name).equals("0") ? "" : header(ex, name));
		TreeMap<String, String> sorted = new TreeMap<>();
		for (String name : ex.getRequestHeaders().keySet())
			if (name.toLowerCase().startsWith("x-ms-"))
				sorted.put(name.toLowerCase(), String.join(",", ex.getRequestHeaders().get(name)).trim());
		for (Map.Entry<String, String> e : sorted.entrySet())
			s.append('\n').append(e.getKey()).append(':').append(e.getValue());
		s.append("\n/").append(account).append(ex.getRequestURI().getRawPath());
		for (Map.Entry<String, String> e : new TreeMap<>(query).entrySet())
			s.append('\n').append(e.getKey()).append(':').append(e.getValue());
		String expected = "SharedKey " + account + ":" + Base64.getEncoder().encodeToString(hmac(Base64.getDecoder().decode(accountKey), s.toString()));
		String date = header(ex, "x-ms-date");
		return auth.equals(expected) && !date.isEmpty()
				&& Math.abs(Duration.between(ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME), ZonedDateTime.now()).toMinutes()) <= 15;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> query = new TreeMap<>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&"))
				if (pair.indexOf('=') > 0)
					query.merge(pair.substring(0, pair.indexOf('=')).toLowerCase(), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8), (a, b) -> a + "," + b);
			byte[] body = ex.getRequestBody().readAllBytes();
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().replaceFirst("^/" + Pattern.quote(account) + "/", "").replaceAll("/+$", "");
			String parent = path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : null, lease = leases.get(path);
			String restype = query.getOrDefault("restype", ""), comp = query.getOrDefault("comp", "");
			byte[] file = files.get(path);
			if (!ex.getRequestURI().getPath().startsWith("/" + account + "/"))
				error(ex, 400, "InvalidUri", "The requested URI does not represent any resource on the server.");
			else if (!authorized(ex, query))
				error(ex, 403, "AuthenticationFailed", "Server failed to authenticate the request. Make sure the value of Authorization header is formed correctly including the signature.");
			else if (method.equals("PUT") && (restype.equals("share") || restype.equals("directory"))) {
				if (restype.equals("share") ? parent != null : !folders.contains(parent))
					error(ex, restype.equals("share") ? 400 : 404, restype.equals("share") ? "InvalidResourceName" : "ParentNotFound", "The parent of " + path + " is not there.");
				else if (!folders.add(path))
					error(ex, 409, restype.equals("share") ? "ShareAlreadyExists" : "ResourceAlreadyExists", path + " already exists.");
				else
					reply(ex, 201, null);
			} else if (!restype.isEmpty() || !comp.isEmpty() && !comp.equals("range") && !comp.equals("lease"))
				error(ex, 400, "InvalidQueryParameterValue", "Value for one of the query parameters specified in the request URI is invalid.");
			else if (file == null && !(method.equals("PUT") && comp.isEmpty()))
				error(ex, 404, "ResourceNotFound", "The specified resource does not exist.");
			else if (comp.equals("lease")) {
				String action = header(ex, "x-ms-lease-action");
				if (action.equals("acquire") && lease != null)
					error(ex, 409, "LeaseAlreadyPresent", "There is already a lease present.");
				else if (action.equals("release") && !header(ex, "x-ms-lease-id").equals(lease))
					error(ex, 409, "LeaseIdMismatchWithLeaseOperation", "The lease ID specified did not match the lease ID for the file.");
				else if (action.equals("acquire")) {
					leases.put(path, UUID.randomUUID().toString());
					ex.getResponseHeaders().set("x-ms-lease-id", leases.get(path));
					reply(ex, 201, null);
				} else if (action.equals("release") || action.equals("break")) {
					leases.remove(path);
					reply(ex, action.equals("break") ? 202 : 200, null);
				} else
					error(ex, 400, "InvalidHeaderValue", "x-ms-lease-action must be acquire, release or break.");
			} else if (!method.equals("GET") && lease != null && !header(ex, "x-ms-lease-id").equals(lease))
				error(ex, 412, header(ex, "x-ms-lease-id").isEmpty() ? "LeaseIdMissing" : "LeaseIdMismatchWithFileOperation", "There is a lease on the file and the request does not carry its lease ID.");
			else if (method.equals("PUT") && comp.equals("range")) {
				Matcher r = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(header(ex, "x-ms-range"));
				long first = r.matches() ? Long.parseLong(r.group(1)) : -1, last = r.matches() ? Long.parseLong(r.group(2)) : -1;
				if (!header(ex, "x-ms-write").equals("update") || first < 0 || last - first + 1 != body.length || last >= file.length)
					error(ex, 416, "InvalidRange", "The range specified is invalid for the current size of the resource.");
				else {
					System.arraycopy(body, 0, file, (int) first, body.length);
					reply(ex, 201, null);
				}
			} else if (method.equals("PUT")) {
				String source = header(ex, "x-ms-copy-source");
				String sourcePath = source.isEmpty() ? "" : URI.create(source).getPath().replaceFirst("^/" + Pattern.quote(account) + "/", "");
				if (!folders.contains(parent))
					error(ex, 404, "ParentNotFound", "The specified parent path does not exist.");
				else if (source.isEmpty() && !header(ex, "x-ms-type").equals("file"))
					error(ex, 400, "MissingRequiredHeader", "An HTTP header that's mandatory for this request is not specified: x-ms-type.");
				else if (!source.isEmpty() && !files.containsKey(sourcePath))
					error(ex, 404, "CannotVerifyCopySource", "The specified copy source does not exist.");
				else if (!source.isEmpty()) {
					files.put(path, files.get(sourcePath).clone());
					ex.getResponseHeaders().set("x-ms-copy-id", UUID.randomUUID().toString());
					ex.getResponseHeaders().set("x-ms-copy-status", "success");
					reply(ex, 202, null);
				} else {
					files.put(path, new byte[Integer.parseInt(header(ex, "x-ms-content-length"))]);
					reply(ex, 201, null);
				}
			} else if (method.equals("GET")) {
				Matcher r = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(header(ex, "x-ms-range"));
				reply(ex, r.matches() ? 206 : 200, r.matches() ? Arrays.copyOfRange(file, Integer.parseInt(r.group(1)), Math.min(file.length, Integer.parseInt(r.group(2)) + 1)) : file);
			} else if (method.equals("DELETE")) {
				files.remove(path);
				reply(ex, 202, null);
			} else
				error(ex, 400, "UnsupportedHttpVerb", "The resource doesn't support the specified HTTP verb.");
		} catch (Exception e) {
			error(ex, 500, "InternalError", e.toString());
		}
	}

	static void error(HttpExchange ex, int status, String code, String message) throws IOException {
		ex.getResponseHeaders().set("x-ms-error-code", code);
		ex.getResponseHeaders().set("Content-Type", "application/xml");
		reply(ex, status, ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + code + "</Code><Message>" + message.replace("&", "&amp;").replace("<", "&lt;") + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("x-ms-version", "2022-11-02");
		ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null)
			ex.getResponseBody().write(body);
		ex.close();
	}
}

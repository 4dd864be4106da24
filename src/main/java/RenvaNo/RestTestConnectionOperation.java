package RenvaNo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

// TestConnection (REST): GET {url}/_api/web; Success=true when the site answers. Also the small REST call the REST write operations share.
public class RestTestConnectionOperation implements Describable {
	public void execute(RequestContext ctx) throws ServiceException {
		send(ctx, "GET", "_api/web?$select=Title", null, null);
		ctx.setOutput("Success", "true");
		ctx.commitRow();
	}

	// one REST call on the site (input url): Bearer token (input oauthaccesstoken) or Basic (user/password); the response text
	static String send(RequestContext ctx, String method, String path, String json, String httpMethodOverride) throws ServiceException {
		String site = ctx.getInput("url");
		if (StringUtils.isNullOrEmpty(site))
			throw ErrorFactory2.error("The site URL is required.");
		String url = (site.endsWith("/") ? site : site + "/") + path;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setRequestProperty("Accept", "application/json;odata=verbose");
			if (httpMethodOverride != null) {
				conn.setRequestProperty("X-HTTP-Method", httpMethodOverride);
				conn.setRequestProperty("IF-MATCH", "*");
			}
			String token = ctx.getInput("oauthaccesstoken");
			if (!StringUtils.isNullOrEmpty(token))
				conn.setRequestProperty("Authorization", "Bearer " + token);
			else if (!StringUtils.isNullOrEmpty(ctx.getInput("user")))
				conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((ctx.getInput("user") + ":" + StringUtils.defaultIfEmpty(ctx.getInput("password"), "")).getBytes(StandardCharsets.UTF_8)));
			if (json != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json;odata=verbose");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(json.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (status >= 400) {
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"value\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(text);
				throw ErrorFactory2.error("HTTP error {0} from {1}: {2}", status, url, m.find() ? m.group(1) : text);
			}
			return text;
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorFactory2.wrap(e, e.getMessage());
		}
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}

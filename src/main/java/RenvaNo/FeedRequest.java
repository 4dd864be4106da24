package RenvaNo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedList;

// The Atom feed reads of a REST query: the pages to read (the query url, then each page's next link, then any resource a row
// asks for, such as the replies of a comment) and the GET of one page (Bearer token or Basic authentication from the inputs).
public class FeedRequest {
	private final RequestContext context;
	private final LinkedList<String> pending = new LinkedList<String>();
	private String resource;

	public FeedRequest(RequestContext context, String url) {
		this.context = context;
		pending.add(url);
	}

	// reads url after the pages queued so far
	public void setResource(String url) {
		pending.add(url);
	}

	// the next page: read before the other queued resources
	public void setNext(String url) {
		pending.addFirst(url);
	}

	public String getResource() {
		return resource;
	}

	// the url of the next page to read, null when done
	public String next() {
		resource = pending.poll();
		return resource;
	}

	public String fetch(String url) throws ServiceException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "application/atom+xml");
			String token = context.getInput("oauthaccesstoken");
			String user = context.getInput("user");
			if (!StringUtils.isNullOrEmpty(token))
				conn.setRequestProperty("Authorization", "Bearer " + token);
			else if (!StringUtils.isNullOrEmpty(user))
				conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
						(user + ":" + StringUtils.defaultIfEmpty(context.getInput("password"), "")).getBytes(StandardCharsets.UTF_8)));
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (status >= 400) {
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(?:m:)?message[^>]*>([^<]*)<").matcher(text);
				throw ErrorFactory2.error("HTTP error {0} from {1}: {2}", status, url, m.find() ? m.group(1) : text);
			}
			return text;
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorFactory2.wrap(e, e.getMessage());
		}
	}
}

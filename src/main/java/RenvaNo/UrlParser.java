package RenvaNo;

import java.net.URI;

// The parts of a URL (scheme, host, port, path, query).
public class UrlParser {
	private final URI uri;

	public UrlParser(String url) throws ServiceException {
		try {
			uri = new URI(url == null ? "" : url.trim().replace(" ", "%20"));
		} catch (Exception e) {
			throw OperationErrorFactory.wrap(e, "Invalid URL: " + url);
		}
	}

	public String getHost() { return uri.getHost() == null ? "" : uri.getHost(); }
}

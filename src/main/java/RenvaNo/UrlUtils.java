package RenvaNo;

// URL helpers.
public class UrlUtils {
	// scheme and host in lower case, default port and trailing '/' removed, "//" in the path collapsed
	public static String canonicalize(String url) {
		if (url == null)
			return null;
		url = url.trim();
		int scheme = url.indexOf("://");
		if (scheme < 0)
			return url;
		int slash = url.indexOf('/', scheme + 3);
		String authority = (slash < 0 ? url : url.substring(0, slash)).toLowerCase();
		String path = slash < 0 ? "" : url.substring(slash);
		int q = path.indexOf('?');
		String query = q < 0 ? "" : path.substring(q);
		path = q < 0 ? path : path.substring(0, q);
		if (authority.startsWith("http://") && authority.endsWith(":80"))
			authority = authority.substring(0, authority.length() - 3);
		else if (authority.startsWith("https://") && authority.endsWith(":443"))
			authority = authority.substring(0, authority.length() - 4);
		while (path.contains("//"))
			path = path.replace("//", "/");
		while (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return authority + path + query;
	}
}

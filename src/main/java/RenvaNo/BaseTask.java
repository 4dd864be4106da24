package RenvaNo;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

// Base of a download run as an operation: prepare checks the inputs and sets requestUrl (and localFile); execute
// GETs requestUrl with the context's credentials into localFile, or returns the bytes base64 in the Content output.
public abstract class BaseTask implements Describable {
	protected RequestContext inputs;
	protected String localFile;
	protected String requestUrl;

	public abstract void prepare() throws ServiceException;

	@Override
	public void execute(RequestContext context) throws ServiceException {
		this.inputs = context;
		prepare();
		byte[] data;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl.replace(" ", "%20")).openConnection();
			String token = context.getInput("oauthaccesstoken");
			String user = context.getInput("user");
			if (!StringUtils.isNullOrEmpty(token))
				conn.setRequestProperty("Authorization", "Bearer " + token.trim());
			else if (!StringUtils.isNullOrEmpty(user) && !"NONE".equalsIgnoreCase(context.getInput("authscheme"))) {
				String pw = context.getInput("password") == null ? "" : context.getInput("password");
				conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + pw).getBytes(StandardCharsets.UTF_8)));
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			data = in == null ? new byte[0] : in.readAllBytes();
			if (status >= 400)
				throw ErrorFactory2.error("HTTP error {0} from {1}: {2}", status, requestUrl, new String(data, StandardCharsets.UTF_8));
			if (!StringUtils.isNullOrEmpty(localFile))
				try (OutputStream out = new FileOutputStream(localFile)) {
					out.write(data);
				}
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorFactory2.wrap(e, e.getMessage());
		}
		if (StringUtils.isNullOrEmpty(localFile))
			context.setOutput("Content", Base64.getEncoder().encodeToString(data));
		context.setOutput("Success", "true");
		context.commitRow();
	}

	// the site URL without trailing slashes
	protected static String normalizeUrl(String url) throws ServiceException {
		if (StringUtils.isNullOrEmpty(url))
			throw ErrorFactory2.error("The {0} connection property must be specified.", "URL");
		String res = url.trim();
		while (res.endsWith("/"))
			res = res.substring(0, res.length() - 1);
		return res;
	}
}

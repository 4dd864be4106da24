package RenvaNo;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;

// Base of a download run as an operation: prepare checks the inputs and sets requestUrl (and localFile); execute
// GETs requestUrl through the REST requests' client (SharepointRequest.call) into localFile, or returns the bytes base64 in the Content output.
public abstract class BaseTask implements Describable {
	protected RequestContext inputs;
	protected String localFile;
	protected String requestUrl;

	public abstract void prepare() throws ServiceException;

	@Override
	public void execute(RequestContext context) throws ServiceException {
		this.inputs = context;
		prepare();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		SharepointRequest.RestCall call = SharepointRequest.call(context, requestUrl); // the driver's HTTP client: credentials, Timeout, headers
		call.output = data;
		call.execute("GET");
		if (!StringUtils.isNullOrEmpty(localFile))
			try (OutputStream out = new FileOutputStream(localFile)) {
				data.writeTo(out);
			} catch (java.io.IOException e) {
				throw OperationErrorFactory.wrap(e, e.getMessage());
			}
		if (StringUtils.isNullOrEmpty(localFile))
			context.setOutput("Content", Base64.getEncoder().encodeToString(data.toByteArray()));
		context.setOutput("Success", "true");
		context.commitRow();
	}

	// the site URL without trailing slashes
	protected static String normalizeUrl(String url) throws ServiceException {
		if (StringUtils.isNullOrEmpty(url))
			throw OperationErrorFactory.error("The {0} connection property must be specified.", "URL");
		String res = url.trim();
		while (res.endsWith("/"))
			res = res.substring(0, res.length() - 1);
		return res;
	}
}

/*
 * Checks a file into a SharePoint library. execute configures a SharePointFileClient and reads the
 * site, library, remote file, local file and comment inputs. It resolves them to a location and
 * calls checkIn, then writes the outcome to the Success output and sends it.
 */
package RenvaNo;

/**
 * Uploads a local file to a SharePoint file library.
 */
public class SharePointUploader implements Describable,
		TransferListener {

	private RequestContext request;

	@Override
	public void execute(RequestContext context) throws ServiceException {
		this.request = context;
		SharePointFileClient client = new SharePointFileClient(this);
		SharePointHelper.configureClient(context, client);

		// On the platform, the platform settings are applied and the client is set to use the
		// platform HTTP client.
		if (StringUtils.isPlatformEnvironment()) {
			// switch to the platform HTTP client
			StringUtils.applyPlatformSettings(context, (String[]) null);
			client.config("UsePlatformHTTPClient=true");
		}

		String comments = SharePointHelper
				.getInputOrDefault("comment", context, "");
		String localFile = context
				.getInput("localFile");
		String siteURL = context
				.getInput("siteURL");
		String library = context
				.getInput("library");
		String filePath = context
				.getInput("remotefile");

		// The remotefile input must be present, because it is lower-cased here. A full http or
		// https URL is first checked against the site and library.
		if (filePath.toLowerCase().startsWith("http://")
				|| filePath.toLowerCase()
						.startsWith("https://"))
			SharePointHelper.validateRemoteFile(siteURL,
					library, filePath);

		RemoteFileLocation location = SharePointHelper
				.parseFileLocation(siteURL, library, filePath);
		try {
			// The client's remote file is set only when a local file is given.
			if (!StringUtils.isNullOrEmpty(localFile))
				client.setRemoteFile(localFile);
			client.setSiteUrl(location.siteUrl);
			client.setLibrary(location.library);
			client.checkIn(location.fileName, comments);
			reportResult(context, true);
		} catch (ServiceException e) {
			// If throwPlatformError returns, Success is reported as false.
			SharePointHelper.throwPlatformError(context, e);
			reportResult(context, false);
		}
	}

	private void reportResult(RequestContext context, boolean success)
			throws ServiceException {
		context.setOutput("Success", success ? "true"
				: "false");
		context.sendOutput();
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public void onTransfer(String s, String s1, String s2, long l,
			String s3, String s4) {
	}
}

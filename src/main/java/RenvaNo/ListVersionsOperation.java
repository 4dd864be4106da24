package RenvaNo;

// spsListVersions: Versions.asmx GetVersions of a file, one row per version.
public class ListVersionsOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		String file = StringUtils.isNullOrEmpty(c.getInput("file")) ? SoapCall.documentUrl(c) : c.getInput("file"); // else library and remotefile, as SharePointFileClient.listVersions takes them
		SoapCall.emitAll(c, SoapCall.call(c, "Versions", "GetVersions", "fileName", file), "result");
	}
}

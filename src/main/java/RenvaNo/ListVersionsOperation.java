package RenvaNo;

// spsListVersions: Versions.asmx GetVersions of a file, one row per version.
public class ListVersionsOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		String file = StringUtils.isNullOrEmpty(c.getInput("file")) ? c.getInput("url") : c.getInput("file");
		SoapCall.emitAll(c, SoapCall.call(c, "Versions", "GetVersions", "fileName", file), "result");
	}
}

package RenvaNo;

// spsListSubSites: Webs.asmx GetWebCollection, one row per Web (Title, Url).
public class ListSubSitesOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SoapCall.emitAll(c, SoapCall.call(c, "Webs", "GetWebCollection"), "Web");
	}
}

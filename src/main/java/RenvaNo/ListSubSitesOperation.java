package RenvaNo;

// spsListSubSites: Webs.asmx GetWebCollection, one row per Web (Title, Url).
public class ListSubSitesOperation implements ServiceHandler {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		request.setHandler(this);
		request.callMethod("GetWebCollection", "/Webs/Web");
	}
}

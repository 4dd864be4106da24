package RenvaNo;

// spsListGroups: UserGroup.asmx groups of a user or of the site; one row per Group.
public class ListGroupsOperation implements ServiceHandler {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		String user = c.getInput("userloginname");
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		request.setHandler(this);
		if (StringUtils.isNullOrEmpty(user))
			request.callMethod("GetGroupCollectionFromSite", "/*/Groups/Group");
		else
			request.callMethod("GetGroupCollectionFromUser", "/*/Groups/Group", "userLoginName", user);
	}
}

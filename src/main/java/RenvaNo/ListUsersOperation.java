package RenvaNo;

// spsListUsers: UserGroup.asmx users of a group, of a role, or of the site; one row per User.
public class ListUsersOperation implements ServiceHandler {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		request.setHandler(this);
		if (!StringUtils.isNullOrEmpty(c.getInput("group")))
			request.callMethod("GetUserCollectionFromGroup", "/*/Users/User", "groupName", c.getInput("group"));
		else if (!StringUtils.isNullOrEmpty(c.getInput("role")))
			request.callMethod("GetUserCollectionFromRole", "/*/Users/User", "roleName", c.getInput("role"));
		else
			request.callMethod("GetUserCollectionFromSite", "/*/Users/User");
	}
}

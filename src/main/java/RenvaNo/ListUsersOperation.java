package RenvaNo;

// spsListUsers: UserGroup.asmx users of a group, of a role, or of the site; one row per User.
public class ListUsersOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		org.w3c.dom.Element r;
		if (!StringUtils.isNullOrEmpty(c.getInput("group")))
			r = SoapCall.call(c, "UserGroup", "GetUserCollectionFromGroup", "groupName", c.getInput("group"));
		else if (!StringUtils.isNullOrEmpty(c.getInput("role")))
			r = SoapCall.call(c, "UserGroup", "GetUserCollectionFromRole", "roleName", c.getInput("role"));
		else
			r = SoapCall.call(c, "UserGroup", "GetUserCollectionFromSite");
		SoapCall.emitAll(c, r, "User");
	}
}

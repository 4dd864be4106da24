package RenvaNo;

// spsListGroups: UserGroup.asmx groups of a user or of the site; one row per Group.
public class ListGroupsOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		String user = c.getInput("userloginname");
		SoapCall.emitAll(c, StringUtils.isNullOrEmpty(user) ? SoapCall.call(c, "UserGroup", "GetGroupCollectionFromSite") : SoapCall.call(c, "UserGroup", "GetGroupCollectionFromUser", "userLoginName", user), "Group");
	}
}

package RenvaNo;

// spsDeleteUser: UserGroup.asmx RemoveUserFromSite.
public class DeleteUserOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SoapCall.call(c, "UserGroup", "RemoveUserFromSite", "userLoginName", c.getInput("loginname"));
		SoapCall.success(c, true);
	}
}

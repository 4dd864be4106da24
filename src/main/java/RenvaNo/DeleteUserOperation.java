package RenvaNo;

// spsDeleteUser: UserGroup.asmx RemoveUserFromSite.
public class DeleteUserOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		for (int i = 0; i < SoapCall.itemCount(c); i++) {
			SoapCall.call(c, "UserGroup", "RemoveUserFromSite", "userLoginName", c.getInput("loginname", i));
			SoapCall.success(c, true);
		}
	}
}

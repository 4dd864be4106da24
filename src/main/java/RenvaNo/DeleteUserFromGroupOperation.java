package RenvaNo;

// spsDeleteUserFromGroup: UserGroup.asmx RemoveUserFromGroup.
public class DeleteUserFromGroupOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SoapCall.call(c, "UserGroup", "RemoveUserFromGroup", "groupName", c.getInput("group"), "userLoginName", c.getInput("loginname"));
		SoapCall.success(c, true);
	}
}

package RenvaNo;

// spsUpdateUser: UserGroup.asmx UpdateUserInfo.
public class UpdateUserOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SoapCall.call(c, "UserGroup", "UpdateUserInfo", "userLoginName", c.getInput("loginname"), "userName", c.getInput("name"), "userEmail", c.getInput("email"), "userNotes", c.getInput("notes"));
		SoapCall.success(c, true);
	}
}

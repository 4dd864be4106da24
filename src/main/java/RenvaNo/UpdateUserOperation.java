package RenvaNo;

// spsUpdateUser: UserGroup.asmx UpdateUserInfo.
public class UpdateUserOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		request.callMethod("UpdateUserInfo", "", "userLoginName", c.getInput("loginname"), "userName", c.getInput("name"), "userEmail", c.getInput("email"), "userNotes", c.getInput("notes"));
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

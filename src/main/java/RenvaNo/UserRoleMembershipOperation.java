package RenvaNo;

// spsAddUsersToRole / spsDeleteUserFromRole: UserGroup.asmx AddUserToRole or RemoveUserFromRole, for each LoginName# input.
public class UserRoleMembershipOperation implements Describable {
	private final boolean add;

	public UserRoleMembershipOperation(boolean add) {
		this.add = add;
	}

	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		for (int i = 0; i < Math.max(1, c.getInputCount("loginname")); i++) {
			String login = c.getInput("loginname", i);
			if (add)
				request.callMethod("AddUserToRole", "", "roleName", c.getInput("role"), "userName", c.getInput("name", i), "userLoginName", login, "userEmail", c.getInput("email", i), "userNotes", c.getInput("notes", i));
			else
				request.callMethod("RemoveUserFromRole", "", "roleName", c.getInput("role"), "userLoginName", login);
		}
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

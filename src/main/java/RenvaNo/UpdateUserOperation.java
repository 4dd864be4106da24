package RenvaNo;

// spsUpdateUser: UserGroup.asmx UpdateUserInfo; a value not given (an UPDATE's SET leaves it out) stays the one GetUserInfo reads.
public class UpdateUserOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		request.callMethod("GetUserInfo", "/*/User", "userLoginName", c.getInput("loginname"));
		PropertyBag user = request.getRows().isEmpty() ? new PropertyBag() : request.getRows().get(0);
		request.callMethod("UpdateUserInfo", "", "userLoginName", c.getInput("loginname"), "userName", given(c, "name", user.get("Name")), "userEmail", given(c, "email", user.get("Email")), "userNotes", given(c, "notes", user.get("Notes")));
		c.setOutput("Success", "true");
		c.commitRow();
	}

	private static String given(RequestContext c, String input, String current) throws ServiceException {
		return c.getInput(input) != null ? c.getInput(input) : current;
	}
}

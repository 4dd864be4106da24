package RenvaNo;

import org.w3c.dom.Element;

// spsUpdateUser: UserGroup.asmx UpdateUserInfo; a value not given (an UPDATE's SET leaves it out) stays the one GetUserInfo reads.
public class UpdateUserOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		Element user = SoapCall.first(SoapCall.call(c, "UserGroup", "GetUserInfo", "userLoginName", c.getInput("loginname")), "User");
		SoapCall.call(c, "UserGroup", "UpdateUserInfo", "userLoginName", c.getInput("loginname"), "userName", given(c, "name", user.getAttribute("Name")), "userEmail", given(c, "email", user.getAttribute("Email")), "userNotes", given(c, "notes", user.getAttribute("Notes")));
		SoapCall.success(c, true);
	}

	private static String given(RequestContext c, String input, String current) throws ServiceException {
		return c.getInput(input) != null ? c.getInput(input) : current;
	}
}

package RenvaNo;

// spsDeleteUserFromGroup: UserGroup.asmx RemoveUserFromGroup.
public class DeleteUserFromGroupOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		request.callMethod("RemoveUserFromGroup", "", "groupName", c.getInput("group"), "userLoginName", c.getInput("loginname"));
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

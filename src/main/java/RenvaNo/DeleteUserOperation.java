package RenvaNo;

// spsDeleteUser: UserGroup.asmx RemoveUserFromSite.
public class DeleteUserOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		request.callMethod("RemoveUserFromSite", "", "userLoginName", c.getInput("loginname"));
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

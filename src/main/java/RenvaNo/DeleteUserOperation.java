package RenvaNo;

// spsDeleteUser: UserGroup.asmx RemoveUserFromSite.
public class DeleteUserOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		for (int i = 0; i < SharePointHelper.itemCount(c); i++) {
			SharePointRequest request = new SharePointRequest();
			SharePointHelper.initialize(c, request);
			request.callMethod("RemoveUserFromSite", "", "userLoginName", c.getInput("loginname", i));
			c.setOutput("Success", "true");
			c.commitRow();
		}
	}
}

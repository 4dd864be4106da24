package RenvaNo;

// spsDeleteRole: UserGroup.asmx RemoveRole.
public class DeleteRoleOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		for (int i = 0; i < SharePointHelper.itemCount(c); i++) {
			SharePointRequest request = new SharePointRequest();
			SharePointHelper.initialize(c, request);
			request.callMethod("RemoveRole", "", "roleName", c.getInput("name", i));
			c.setOutput("Success", "true");
			c.commitRow();
		}
	}
}

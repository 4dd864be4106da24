package RenvaNo;

// spsDeleteRole: UserGroup.asmx RemoveRole.
public class DeleteRoleOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		request.callMethod("RemoveRole", "", "roleName", c.getInput("name"));
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

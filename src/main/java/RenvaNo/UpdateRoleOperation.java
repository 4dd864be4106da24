package RenvaNo;

// spsUpdateRole: UserGroup.asmx UpdateRoleDefInfo.
public class UpdateRoleOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		String old = c.getInput("oldname") == null ? c.getInput("name") : c.getInput("oldname");
		request.callMethod("UpdateRoleDefInfo", "", "oldRoleName", old, "roleName", c.getInput("name"), "description", c.getInput("description"), "permissionMask", PermissionParser.mask(c.getInput("permissions")));
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

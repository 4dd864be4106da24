package RenvaNo;

// spsAddRole: UserGroup.asmx AddRoleDef (permissions as a mask or as permission names).
public class AddRoleOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		request.callMethod("AddRoleDef", "", "roleName", c.getInput("name"), "description", c.getInput("description"), "permissionMask", PermissionParser.mask(c.getInput("permissions")));
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

package RenvaNo;

// spsAddRole: UserGroup.asmx AddRoleDef (permissions as a mask or as permission names).
public class AddRoleOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		for (int i = 0; i < SharePointHelper.itemCount(c); i++) {
			SharePointRequest request = new SharePointRequest();
			SharePointHelper.initialize(c, request);
			request.callMethod("AddRoleDef", "", "roleName", c.getInput("name", i), "description", c.getInput("description", i), "permissionMask", PermissionParser.mask(c.getInput("permissions", i)));
			c.setOutput("Success", "true");
			c.commitRow();
		}
	}
}

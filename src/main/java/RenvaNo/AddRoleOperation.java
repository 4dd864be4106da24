package RenvaNo;

// spsAddRole: UserGroup.asmx AddRoleDef (permissions as a mask or as permission names).
public class AddRoleOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SoapCall.call(c, "UserGroup", "AddRoleDef", "roleName", c.getInput("name"), "description", c.getInput("description"), "permissionMask", PermissionParser.mask(c.getInput("permissions")));
		SoapCall.success(c, true);
	}
}

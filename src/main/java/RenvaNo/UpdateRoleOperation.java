package RenvaNo;

// spsUpdateRole: UserGroup.asmx UpdateRoleDefInfo.
public class UpdateRoleOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		String old = c.getInput("oldname") == null ? c.getInput("name") : c.getInput("oldname");
		SoapCall.call(c, "UserGroup", "UpdateRoleDefInfo", "oldRoleName", old, "roleName", c.getInput("name"), "description", c.getInput("description"), "permissionMask", PermissionParser.mask(c.getInput("permissions")));
		SoapCall.success(c, true);
	}
}

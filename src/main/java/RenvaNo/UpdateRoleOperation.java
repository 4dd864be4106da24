package RenvaNo;

// spsUpdateRole: UserGroup.asmx UpdateRoleDefInfo.
public class UpdateRoleOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		String old = c.getInput("oldname") == null ? c.getInput("name") : c.getInput("oldname");
		String description = c.getInput("description"), permissions = c.getInput("permissions");
		if (description == null || permissions == null) { // UpdateRoleDefInfo sets every field: the current values of those not given
			request.setRoleName(0, old);
			request.execute();
			description = description == null ? request.getRows().get(0).get("Description") : description;
			permissions = permissions == null ? request.getRows().get(0).get("BasePermissions") : permissions;
		}
		request.callMethod("UpdateRoleDefInfo", "", "oldRoleName", old, "roleName", c.getInput("name") == null ? old : c.getInput("name"), "description", description, "permissionMask", PermissionParser.mask(permissions));
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

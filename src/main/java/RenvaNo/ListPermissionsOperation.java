package RenvaNo;

// spsListPermissions: Permissions.asmx GetPermissionCollection of the list ObjectName (ObjectType List, the default with an ObjectName) or the site (Web), one row per Permission.
public class ListPermissionsOperation implements ServiceHandler {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		String name = c.getInput("objectname");
		String type = StringUtils.isNullOrEmpty(c.getInput("objecttype")) ? (StringUtils.isNullOrEmpty(name) ? "Web" : "List") : c.getInput("objecttype");
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		request.setHandler(this);
		request.callMethod("GetPermissionCollection", "/*/Permissions/Permission", "objectName", type.equalsIgnoreCase("Web") ? c.getInput("siteurl") : name, "objectType", type);
	}
}

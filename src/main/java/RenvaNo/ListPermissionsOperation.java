package RenvaNo;

// spsListPermissions: Permissions.asmx GetPermissionCollection of a list (or web), one row per Permission.
public class ListPermissionsOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		String list = c.getInput("list");
		boolean web = StringUtils.isNullOrEmpty(list);
		SoapCall.emitAll(c, SoapCall.call(c, "Permissions", "GetPermissionCollection", "objectName", web ? c.getInput("siteurl") : list, "objectType", web ? "Web" : "List"), "Permission");
	}
}

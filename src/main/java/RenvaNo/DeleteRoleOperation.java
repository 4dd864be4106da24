package RenvaNo;

// spsDeleteRole: UserGroup.asmx RemoveRole.
public class DeleteRoleOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SoapCall.call(c, "UserGroup", "RemoveRole", "roleName", c.getInput("name"));
		SoapCall.success(c, true);
	}
}

package RenvaNo;

// spsDeleteRole: UserGroup.asmx RemoveRole.
public class DeleteRoleOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		for (int i = 0; i < SoapCall.itemCount(c); i++) {
			SoapCall.call(c, "UserGroup", "RemoveRole", "roleName", c.getInput("name", i));
			SoapCall.success(c, true);
		}
	}
}

package RenvaNo;

// spsDeleteGroup: UserGroup.asmx RemoveGroup.
public class DeleteGroupOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SoapCall.call(c, "UserGroup", "RemoveGroup", "groupName", c.getInput("name"));
		SoapCall.success(c, true);
	}
}

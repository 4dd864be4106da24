package RenvaNo;

// spsDeleteGroup: UserGroup.asmx RemoveGroup.
public class DeleteGroupOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		for (int i = 0; i < SoapCall.itemCount(c); i++) {
			SoapCall.call(c, "UserGroup", "RemoveGroup", "groupName", c.getInput("name", i));
			SoapCall.success(c, true);
		}
	}
}

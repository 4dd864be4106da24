package RenvaNo;

// spsDeleteGroup: UserGroup.asmx RemoveGroup.
public class DeleteGroupOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		for (int i = 0; i < SharePointHelper.itemCount(c); i++) {
			SharePointRequest request = new SharePointRequest();
			SharePointHelper.initialize(c, request);
			request.callMethod("RemoveGroup", "", "groupName", c.getInput("name", i));
			c.setOutput("Success", "true");
			c.commitRow();
		}
	}
}

package RenvaNo;

// spsDeleteGroup: UserGroup.asmx RemoveGroup.
public class DeleteGroupOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		request.callMethod("RemoveGroup", "", "groupName", c.getInput("name"));
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

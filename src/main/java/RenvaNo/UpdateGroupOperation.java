package RenvaNo;

// spsUpdateGroup: UserGroup.asmx UpdateGroupInfo.
public class UpdateGroupOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		String old = c.getInput("oldname") == null ? c.getInput("name") : c.getInput("oldname");
		request.callMethod("UpdateGroupInfo", "", "oldGroupName", old, "groupName", c.getInput("name") == null ? old : c.getInput("name"), "ownerIdentifier", c.getInput("owneridentifier"), "ownerType", StringUtils.isNullOrEmpty(c.getInput("ownertype")) ? "user" : c.getInput("ownertype"), "description", c.getInput("description"));
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

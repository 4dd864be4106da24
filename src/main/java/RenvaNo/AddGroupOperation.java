package RenvaNo;

// spsAddGroup: UserGroup.asmx AddGroup.
public class AddGroupOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		request.callMethod("AddGroup", "", "groupName", c.getInput("name"), "ownerIdentifier", c.getInput("owneridentifier"), "ownerType", StringUtils.isNullOrEmpty(c.getInput("ownertype")) ? "user" : c.getInput("ownertype"), "defaultUserLoginName", c.getInput("defaultuserloginname"), "description", c.getInput("description"));
		c.setOutput("Success", "true");
		c.commitRow();
	}
}

package RenvaNo;

// spsAddGroup: UserGroup.asmx AddGroup. An INSERT INTO Groups gives the owner and the first member as OwnerID, OwnerIsUser and UserLoginName.
public class AddGroupOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		for (int i = 0; i < SharePointHelper.itemCount(c); i++) {
			String ownerType = !StringUtils.isNullOrEmpty(c.getInput("ownertype", i)) ? c.getInput("ownertype", i) : "false".equalsIgnoreCase(c.getInput("ownerisuser", i)) ? "group" : "user";
			SharePointRequest request = new SharePointRequest();
			SharePointHelper.initialize(c, request);
			request.callMethod("AddGroup", "", "groupName", c.getInput("name", i), "ownerIdentifier", StringUtils.defaultIfEmpty(c.getInput("owneridentifier", i), c.getInput("ownerid", i)), "ownerType", ownerType,
					"defaultUserLoginName", StringUtils.defaultIfEmpty(c.getInput("defaultuserloginname", i), c.getInput("userloginname", i)), "description", c.getInput("description", i));
			c.setOutput("Success", "true");
			c.commitRow();
		}
	}
}

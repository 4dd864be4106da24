/*
 * Adds a user to, or removes one from, a named SharePoint site group over REST. The operation name
 * picks either DELETE on RemoveByLoginName or POST of an SP.User JSON body to the group's users
 * collection, and the output reports Success as true only for status 200 or 201.
 */
package RenvaNo;

/**
 * Performs user group membership operations (add or remove users).
 */
public class UserGroupOperation extends SharepointRequest implements ResultProcessor {
	/**
	 * Executes the user group operation (RemoveUserFromGroup or AddUserToGroup).
	 */
	@Override
	public void execute(RequestContext request) throws ServiceException {
		String operation = request.getParameter("operationName");
		String site      = SharepointAuth.trimSlashes(request.getParameter("Url"));
		// The group name, and for removal the login, pass through quote before being placed
		// between single quotes in the URL.
		String group     = quote(request.getParameter("Group"));
		String login     = request.getParameter("LoginName");
		String payload   = null;

		String method;
		String endpoint;

		if (StringUtils.equalsIgnoreCase(operation, "RemoveUserFromGroup")) {
			method   = "DELETE";
			endpoint = StringUtils.format("{0}/_api/web/SiteGroups/GetByName('{1}')/users/RemoveByLoginName(@v)?@v='{2}'", new String[] {site, group, quote(login)});
		} else if (StringUtils.equalsIgnoreCase(operation, "AddUserToGroup")) {
			method   = "POST";
			endpoint = StringUtils.format("{0}/_api/web/SiteGroups/GetByName('{1}')/users", new String[] {site, group});
			// For adding, the login travels in the JSON body rather than the URL, so it is not
			// quoted.
			payload  = buildUserJson(login);
		} else {
			// Any other operation name throws here, before any request is sent.
			throw ErrorMessages.create("Operation '{0}' is not supported in UserGroupActions.", operation);
		}

		send(request, endpoint);
		// payload stays null for removal, so DELETE goes without a body.
		if (!StringUtils.isEmpty(payload)) client.setBody(payload);
		new SoapClient().execute(client, method);

		// Any other status yields Success false rather than an exception.
		request.setOutput("Success", StringUtils.valueOf((client.getStatusCode() == 200) || (client.getStatusCode() == 201)));
		request.commitOutput();
	}

	/**
	 * Builds the JSON payload used when adding a user to a group.
	 */
	private String buildUserJson(String loginName) throws ServiceException {
		PlaceholderBuilder builder = new PlaceholderBuilder();
		builder.set("/json/__metadata/type", "SP.User", JsonValueType.STRING);
		builder.set("/json/LoginName", loginName, JsonValueType.STRING);
		return builder.toString();
	}

	/**
	 * Returns null; this operation has no SOAP action.
	 */
	@Override
	public String getSoapAction() {
		return null;
	}
}

/*
 * Runs a role query: it reads Name, UserLoginName and GroupName conditions from the query
 * criteria. It then sets up the request helper to fetch roles by name, by user login or by group,
 * in that order of priority, and runs it with itself as row handler. fillRow maps the raw fields
 * onto output columns and echoes the login or group filter. Those filter values are instance state
 * set in execute and read in fillRow, so both calls must use the same instance, in that order.
 */
package RenvaNo;

import java.util.List;

public class RoleQueryHandler implements ServiceHandler, Describable
{
	private String			userLoginName;
	private String			groupName;

	public RoleQueryHandler()
	{
	}

	@Override
	public void execute(RequestContext c) throws ServiceException
	{
		SharePointRequest helper = new SharePointRequest();
		SharePointHelper.initialize(c, helper);
		if (StringUtils.isPlatformHttpClientEnabled())
		{
			StringUtils.applyPlatformHttpClient(c, (String[]) null);
			helper.addConnectionProperty("UsePlatformHTTPClient=true");
		}

		try
		{
			// A request without criteria gives a null query, which is passed on to the column
			// helpers.
			AbstractQueryTask query = ((QueryCommand) c.getAttribute("query")).getCriteria() == null ? null : ((QueryCommand) c.getAttribute("query")).getCriteria().getQueryTask();

			List<String> names = SharePointHelper.getColumnValues(query, "Name");
			userLoginName = ColumnUtils.getColumnValue((Expression) query, "UserLoginName");
			groupName = ColumnUtils.getColumnValue((Expression) query, "GroupName");

			if (names.size() > 0)
			{
				// Each name adds one query to the helper and sets its role name at index i, so
				// several roles are fetched in one run.
				for (int i = 0; i < names.size(); i++)
				{
					String name = names.get(i);
					helper.addQuery();
					helper.setRoleName(i, name);
				}
			}
			else if (!StringUtils.isNullOrEmpty(userLoginName))
			{
				helper.setUserLoginName(userLoginName);
			}
			else if (!StringUtils.isNullOrEmpty(groupName))
			{
				helper.setGroupName(groupName);
			}
			helper.setHandler(this);
			helper.execute();
		}
		catch (ServiceException e)
		{
			// A message containing that error code becomes "Role does not exist."; any other error
			// is translated, then reported, and is not rethrown here.
			if (StringUtils.contains(StringUtils.getErrorMessage(e), "0x80131600", true))
			{
				throw ExceptionConverter.convert(MessageBuilder.of("{0} does not exist.", "Role").build());
			}
			// browse and convert error messages for predefined errors.
			SharePointHelper.translateError(c, helper, e);
			SharePointHelper.reportError(c, e);
		}
	}

	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void fillRow(RequestContext c) throws ServiceException
	{
		PropertyBag values = c.getRow();
		values.set("RoleType", values.get("type"));
		values.set("IsHidden", values.get("hidden"));
		String permInts = values.get("basePermissions");
		try
		{
			// The parsed number is discarded; this only tests whether basePermissions is numeric.
			// A numeric value is kept as is, and anything else is converted by PermissionParser.
			StringUtils.parseLong(permInts, 0L);
		}
		catch (Exception exception)
		{
			permInts = StringUtils.asString(PermissionParser.parse(permInts));
		}
		values.set("Permissions", permInts);

		// Only one filter is echoed, with login taking priority, matching the order used in
		// execute.
		if (!StringUtils.isNullOrEmpty(userLoginName))
		{
			values.set("UserLoginName", userLoginName);
		}
		else if (!StringUtils.isNullOrEmpty(groupName))
		{
			values.set("GroupName", groupName);
		}

		c.pushRow();
	}
}

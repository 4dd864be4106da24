/*
 * Adds users to a group from request values. execute builds one member entry per loginname value,
 * sets the target group, then reports success or failure through finish, which writes either a
 * Success flag or an affected-row count and completes the request.
 */
package RenvaNo;

public class GroupUserAdder implements Describable
{
	public GroupUserAdder()
	{
	}

	/**
	 * Entry point of the class.
	 */
	public void execute(RequestContext request) throws ServiceException
	{
		adder = new GroupMemberBuilder(this);
		SharePointHelper.configureConnection(request, adder);

		if (StringUtils.isPlatformHttpClient())
		{
			StringUtils.logRequest(request, null);
			adder.addOption("UsePlatformHTTPClient=true");
		}

		try
		{
			// Fields are matched by position: the second name goes with the second login name. A
			// field with fewer values than loginname leaves the later entries unset.
			for (int i = 0; i < request.getCount("loginname"); i++)
			{
				// The entry is added first because each setter addresses it by index i.
				adder.addEntry();
				if (request.getCount("name") > i)
				{
					adder.setName(i, request.getValue("name", i));
				}

				if (request.getCount("loginname") > i)
				{
					adder.setLoginName(i, request.getValue("loginname", i));
				}

				if (request.getCount("email") > i)
				{
					adder.setEmail(i, request.getValue("email", i));
				}

				if (request.getCount("notes") > i)
				{
					adder.setNotes(i, request.getValue("notes", i));
				}
			}

			adder.setGroup(request.getString("group"));
			finish(request, true);
		}
		catch (ServiceException ex)
		{
			// finish(false) runs only if handleError and throwPlatformError both return without
			// throwing.
			SharePointHelper.handleError(request, adder, ex);
			SharePointHelper.throwPlatformError(request, ex);
			finish(request, false);
		}

		// Reached after the success path and after a handled ServiceException, but not when an
		// exception escapes the catch.
		SharePointHelper.afterConnect(request, adder);
	}

	private void finish(RequestContext request, boolean success) throws ServiceException
	{
		QueryCommand queryCommand = (QueryCommand)request.getObject("query");
		// A query command gets a Success output of "true" or "false".
		if (queryCommand.isQuery())
		{
			request.setOutput("Success", success ? "true" : "false");
		}
		else
		{
			//Returns a record affected of 1 or 0 depending on the Success value.
			request.setOutput("@affectedrows", success ? "1" : "0");
		}

		request.complete();
	}

	/**
	 * Gets the help string.
	 * @return The help string.
	 */
	public String getHelp()
	{
		String help = "";
		return help;
	}

	private GroupMemberBuilder adder;
}

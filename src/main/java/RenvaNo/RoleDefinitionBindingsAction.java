/*
 * Fetches the role definition bindings of one principal's role assignment on a list or list item
 * over the REST API, and writes an output row for each parsed entry. execute stores the context,
 * then builds or takes the resource path and sends a GET. The XML parser calls back into
 * writeRoleBindings, which writes through that stored context, so execute must set it before any
 * callback arrives.
 */
package RenvaNo;

public class RoleDefinitionBindingsAction implements Describable, ResponseListener
{
	/**
	 * Set by execute and read by the parser callback; null until execute runs.
	 */
	private RequestContext context;

	@Override
	public void execute(RequestContext p_oCommand) throws ServiceException
	{
		context = p_oCommand;
		
		XmlResponseParser oParser = new XmlResponseParser(this, false);
		SharePointRestClient oConnection = new SharePointRestClient(p_oCommand, oParser);

		oConnection.configure();
		
		// A deferred path from the caller is used as given; only when it is empty is one built
		// from the list, item and principal values.
		String sResourcePath = p_oCommand.getValue("RoleDefinitionBindingsDeferred");

		if(StringUtils.isNullOrEmpty(sResourcePath))
		{
			String strListName = p_oCommand.getValue("listname");
			String strItemId = p_oCommand.getValue("itemid");
			String strPrincipalId = p_oCommand.getValue("principalId");
			
			// The list name and principal id are required; the item id is optional and, when
			// present, selects the item-level path.
			if(StringUtils.isNullOrEmpty(strListName))
				throw ArgumentErrors.missingArgument("ObjectName");
			else if(StringUtils.isNullOrEmpty(strPrincipalId))
				throw ArgumentErrors.invalidArgument("An RoleAssignment principal id must be specified.");
			
			// Values are quote-escaped before substitution; list Docs with principal 12 gives <web
			// api
			// url>/lists/getbytitle('Docs')/roleassignments/getbyprincipalid(12)/RoleDefinitionBindings.
			if(StringUtils.isNullOrEmpty(strItemId))
				sResourcePath = StringUtils.format(oConnection.getWebApiUrl() + "/lists/getbytitle('{0}')/roleassignments/getbyprincipalid({1})/RoleDefinitionBindings", oConnection.escapeQuotes(new String[]{strListName, strPrincipalId}));
			else
				sResourcePath = StringUtils.format(oConnection.getWebApiUrl() + "/lists/getbytitle('{0}')/items('{1}')/roleassignments/getbyprincipalid({2})/RoleDefinitionBindings", oConnection.escapeQuotes(new String[]{strListName, strItemId, strPrincipalId}));
		}

		oConnection.sendRequest(p_oCommand, sResourcePath, "GET", null);
		
		// Errors the parser gathered while reading the response are raised only after the request
		// returns.
		if(oParser.buildError() != null)
			throw oParser.buildError();
	}

	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void writeRoleBindings(FieldDescriptor oData) throws ServiceException
	{
		// Keys and values are parallel lists. Only BasePermissions, id, name and description are
		// copied, other keys are ignored, and type is set for every entry before its row is
		// committed.
		for(int nProperty = 0; nProperty < oData.keys.size(); nProperty++)
		{
			String strKey = (String)oData.keys.get(nProperty);
			Object oValue = oData.values.get(nProperty);
			
			if(StringUtils.equalsIgnoreCase("BasePermissions", strKey))
			{
				// BasePermissions holds a nested descriptor whose High and Low entries go to
				// PermissionHigh and PermissionLow.
				FieldDescriptor oPermissions = (FieldDescriptor)oValue;
				
				for(int nBasePermissions = 0; nBasePermissions < oPermissions.keys.size(); nBasePermissions++)
				{
					String strHigh = (String)oPermissions.keys.get(nBasePermissions);
					String strLow = (String)oPermissions.values.get(nBasePermissions);
					
					if(StringUtils.equalsIgnoreCase("High", strHigh))
						context.setOutput("PermissionHigh", strLow);
					else if(StringUtils.equalsIgnoreCase("Low", strHigh))
						context.setOutput("PermissionLow", strLow);
				}
			}
			else if(StringUtils.equalsIgnoreCase("id", strKey))
				context.setOutput("id", (String)oValue);
			else if(StringUtils.equalsIgnoreCase("name", strKey))
				context.setOutput("name", (String)oValue);
			else if(StringUtils.equalsIgnoreCase("description", strKey))
				context.setOutput("description", (String)oValue);
		}
		
		context.setOutput("type", oData.type);
		context.commitRow();
	}
}

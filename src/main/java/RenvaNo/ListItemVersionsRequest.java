package RenvaNo;

import java.util.Vector;

// SOAP GetVersionCollection (Lists.asmx) of an item's fields. Inputs: listid, itemid, fieldName (one value per field to
// read), versionfieldname. One output row per version, with each field's value under its lower-case internal name
// (and the version's Modified / Editor).
public class ListItemVersionsRequest implements ServiceHandler, Describable
{
	private final Vector<PropertyBag> versions = new Vector<PropertyBag>();
	private int index;

	@Override
	public void execute(RequestContext command) throws ServiceException
	{
		SharePointListRequest listRequest = new SharePointListRequest(this);
		listRequest.setHandler(this);
		SharePointHelper.configureConnection(command, listRequest);
		SharePointHelper.requireNonEmptyInput("listid", command);
		SharePointHelper.requireNonEmptyInput("itemid", command);
		Vector<String> fields = new Vector<String>();
		for (int i = 0; i < command.getInputCount("fieldName"); i++)
			fields.add(command.getInput("fieldName", i));
		String versionField = command.getInput("versionfieldname");
		if (!StringUtils.isEmpty(versionField) && !fields.contains(versionField))
			fields.add(versionField);
		try
		{
			for (String field : fields)
			{
				index = 0;
				listRequest.getVersions(command.getInput("listid"), command.getInput("itemid"), field);
			}
		}
		catch (ServiceException e)
		{
			SharePointHelper.handleError(command, listRequest, e);
			SharePointHelper.throwPlatformError(command, e);
		}
		SharePointHelper.afterConnect(command, listRequest);
		for (PropertyBag version : versions)
		{
			command.getOutput().copyFrom(version);
			command.commitRow();
		}
	}

	// a Version element of one field's collection: merged into the index-th version row
	@Override
	public void handleRow(RequestContext command) throws ServiceException
	{
		PropertyBag row = command.getCurrentRow();
		if (versions.size() <= index)
			versions.add(new PropertyBag());
		PropertyBag version = versions.get(index++);
		for (String name : row.getNames())
			version.set(name.toLowerCase(), row.get(name));
		row.remove("*");
		row.setModified(false);
	}
}

package RenvaNo;

// SOAP UpdateListItems with Cmd="Delete" (Lists.asmx). Inputs: list, itemid (one item) or itemcount with the IDs as
// the values of ID (or attr_ID), continueonerror. Output: id, Success and, on failure, ErrorStatusCode / ErrorMessage.
public class ListItemDeleter implements ServiceHandler, Describable
{
	private int itemCount = -1;
	private final java.util.Vector<String> ids = new java.util.Vector<String>(); // the IDs sent, by Method ID

	public ListItemDeleter()
	{
	}

	@Override
	public void execute(RequestContext command) throws ServiceException
	{
		SharePointListRequest listRequest = new SharePointListRequest(this);
		listRequest.setHandler(this);
		SharePointHelper.configureConnection(command, listRequest);
		SharePointHelper.requireNonEmptyInput("list", command);
		try
		{
			listRequest.setListName(command.getInput("list"));
			if (!StringUtils.isEmpty(command.getInput("continueonerror")))
				listRequest.config("continueonerror=" + command.getInput("continueonerror"));
			if (!StringUtils.isEmpty(command.getInput("itemcount")))
			{
				itemCount = StringUtils.toInt(command.getInput("itemcount"), -1);
				String idName = command.getInputCount("attr_ID") > 0 ? "attr_ID" : "ID";
				for (int i = 0; i < itemCount; i++)
					addItem(listRequest, command.getInput(idName, i));
			}
			else
			{
				SharePointHelper.requireNonEmptyInput("itemid", command);
				addItem(listRequest, command.getInput("itemid"));
			}
			listRequest.deleteItems();
		}
		catch (ServiceException e)
		{
			SharePointHelper.handleError(command, listRequest, e);
			if (itemCount < 0)
				SharePointHelper.throwPlatformError(command, e);
		}
		SharePointHelper.afterConnect(command, listRequest);
	}

	private void addItem(SharePointListRequest listRequest, String id)
	{
		ids.add(id);
		listRequest.addItem();
		int idx = listRequest.getItemCount() - 1;
		listRequest.setItemFlag(idx, 1);
		listRequest.setItemMode(idx, 0);
		listRequest.setItemName(idx, "ID");
		listRequest.setItemValue(idx, id);
	}

	@Override
	public void handleRow(RequestContext command) throws ServiceException
	{
		PropertyBag row = command.getCurrentRow();
		String id = row.getValue("ows_id");
		if (StringUtils.isEmpty(id) && row.getValue("id") != null)
		{
			int method = StringUtils.toInt(row.getValue("id").split(",")[0], -1); // Result@ID is "<method id>,Delete"
			id = method >= 0 && method < ids.size() ? ids.get(method) : null;
		}
		String code = row.getValue("errorcode");
		String msg = row.getValue("errortext");
		boolean ok = StringUtils.isEmpty(msg) && (StringUtils.isEmpty(code) || code.equals("0x00000000"));
		command.setOutput("id", id);
		command.setOutput("Success", ok ? "true" : "false");
		if (!ok)
		{
			command.setOutput("ErrorStatusCode", code);
			command.setOutput("ErrorMessage", msg);
		}
		else if (itemCount < 0)
			command.setOutput("@affectedrows", "1");
		command.commitRow();
	}
}

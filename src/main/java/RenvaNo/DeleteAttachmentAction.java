/*
 * Deletes one or more list item attachments, each identified by its URL, and writes a result row
 * per attachment. execute configures the list request and runs deleteItems; if deleting throws, a
 * false result row is written before the error is passed to the helper and rethrown as a platform
 * error.
 */
package RenvaNo;

public class DeleteAttachmentAction implements Describable
{
	/**
	 * Batch size read from itemcount; zero means a single item taken from plain values, and the
	 * value also picks which output columns writeResult sets.
	 */
	private int itemCount;
	
	@Override
	public void execute(RequestContext command) throws ServiceException
	{
		SharePointListRequest request = new SharePointListRequest(this);
		SharePointHelper.configureConnection(command, request);
		
		if(StringUtils.usePlatformHttpClient())
		{			
			StringUtils.applyPlatformSettings(command, (String[])null);
			request.option("UsePlatformHTTPClient=true");
		}

		String httpCookies = request.option("HttpCookies");
		if(!StringUtils.isNullOrEmpty(httpCookies))
			request.option("HttpCookies=" + httpCookies);

		try
		{
			deleteItems(command, request);
		}
		catch(ServiceException orgErr)
		{
			writeResult(command, false);
		
			SharePointHelper.handleError(command, request, orgErr);
			SharePointHelper.throwPlatformError(command, orgErr);
		}
	}
	
	private void deleteItems(RequestContext command, SharePointListRequest request) throws ServiceException
	{
		itemCount = StringUtils.parseInt(command.getValue("itemcount"), 0);

		int nItemIndex = 0;
		
		// The do-while always makes one pass, even when itemcount is 0 or missing; with itemcount
		// 3 it visits indexes 0, 1 and 2.
		do
		{
			String strUrl;
			String strListName;
			String strItemId;
			
			// A per-item attr_url value wins; the shared url value is the fallback.
			strUrl = StringUtils.isNullOrEmpty(command.getItemValue("attr_url", nItemIndex)) ? command.getValue("url") : command.getItemValue("attr_url", nItemIndex);
			strListName = StringUtils.defaultIfEmpty(command.getValue("list"), "");
			strItemId = "";
			
			if(StringUtils.isNullOrEmpty(strUrl))
				throw ArgumentErrors.missingValue("The field URL is required to have a value in order to execute {1}", "DeleteAttachment");

			// The list name falls back to the fourth token from the end and the item id is the
			// second from the end; for a URL ending in /Docs/Attachments/7/a.txt the list is Docs
			// and the item id is 7.
			String[] aTokens = StringUtils.split(strUrl, true, "/");
			if(aTokens.length < 4)
				throw ArgumentErrors.invalidArgument("Invalid URL: {0}", strUrl);

			if(StringUtils.equalsIgnoreCase(strListName, ""))
				strListName = aTokens[aTokens.length - 4];
			
			strItemId = aTokens[aTokens.length - 2]; 
			
			request.setListName(strListName);
			request.deleteAttachment(strItemId, strUrl);
			
			writeResult(command, true);
		}
		while(++nItemIndex < itemCount && itemCount != 0);
	}

	private void writeResult(RequestContext command, boolean res) throws ServiceException
	{
		// Procedure calls get only Success; batched calls get Success and AffectedRows; single
		// calls get only @affectedrows. Each path commits one row.
		if(((QueryCommand)command.getObject("query")).isProcedureCall())
			command.setOutput("Success", res ? "true" : "false");
		else if(itemCount > 0)
		{
			command.setOutput("Success", StringUtils.toText(res));
			command.setOutput("AffectedRows", res ? "1" : "0");
		}
		else
			command.setOutput("@affectedrows", res ? "1" : "0");

		command.commitRow();
	}

	@Override
	public String getName()
	{
		return getDefaultName();
	}
	
	protected String getDefaultName()
	{
		return "";
	}	
}

package RenvaNo;

// SOAP GetListCollection (Lists.asmx): one output row per list of the site with its attributes (Title, ID, BaseType,
// BaseTemplate, DefaultViewUrl, ItemCount...).
public class ListCollectionRequest implements ServiceHandler, Describable
{
	@Override
	public void execute(RequestContext command) throws ServiceException
	{
		SharePointListRequest listRequest = new SharePointListRequest(this);
		listRequest.setHandler(this);
		SharePointHelper.configureConnection(command, listRequest);
		try
		{
			listRequest.getListCollection();
		}
		catch (ServiceException e)
		{
			SharePointHelper.handleError(command, listRequest, e);
			SharePointHelper.throwPlatformError(command, e);
		}
		SharePointHelper.afterConnect(command, listRequest);
	}
}

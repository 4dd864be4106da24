/*
 * Builds the REST address of one field in a list, using the Url, ListName and ColumnName inputs,
 * and sends a DELETE request to it.
 */
package RenvaNo;

public class DeleteFieldAction extends SharepointRequest implements Describable
{
	private String urlTemplate = "{0}/_api/web/lists/getByTitle('{1}')/fields/getByTitle('{2}')";

	@Override
	public String getDescription()
	{
		return null;
	}

	@Override
	public void execute(RequestContext context) throws ServiceException
	{
		String url = context.getInput("Url");
		// A trailing slash is cut so that it does not double up with the template's own '/' before
		// "_api".
		if (StringUtils.endsWith(url, "/", false))
		{
			url = url.substring(0, url.length() - 1);
		}

		// Both names pass through quote before they are placed inside the getByTitle('…')
		// segments.
		String listName = quote(context.getInput("ListName"));
		String columnName = quote(context.getInput("ColumnName"));

		urlTemplate = StringUtils.format(urlTemplate, new String[] {url, listName, columnName});
		sendWithLock(context, urlTemplate, true);
		post("DELETE");
	}
}

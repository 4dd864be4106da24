/*
 * Sends a request that undoes a file check-out, built from the command's Url, RelativeUrl and
 * DocumentName parameters, and records in the response whether it succeeded.
 */
package RenvaNo;

public class UndoCheckOutAction extends SharepointRequest implements ResultProcessor {
	
	private String urlTemplate = 
        "{0}/_api/web/GetFileByServerRelativePath(decodedurl='{1}/{2}')" +
        "/UndoCheckOut()";

	@Override
	public void execute(Command command) throws ServiceException {
		String spUrl = command.getParameter("Url");
		String relativeUrl = command.getParameter("RelativeUrl");
		relativeUrl = serverPath(command, relativeUrl);
		String documentName = command.getParameter("DocumentName");
		documentName = quote(documentName);
        // Placeholders {0}, {1} and {2} take the site URL, the resolved relative path and the
        // quoted document name, in that order.
        urlTemplate = StringUtils.format(
            urlTemplate,
            new String[] {
                spUrl,
                relativeUrl,
                documentName 
            });
        send(command, urlTemplate);
		client.execute();
		// Only status 200 counts as success; any other status records false, and finish runs in
		// both cases.
		if (client.getStatusCode() == 200) {
			command.getResponse().put("Success", "true");
		} else {
			command.getResponse().put("Success", "false");
		}
		command.finish();
	}

	@Override
	public String getPath() {
		return null;
	}
	
}

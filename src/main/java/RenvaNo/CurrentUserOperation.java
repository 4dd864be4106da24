package RenvaNo;

// GetCurrentUser: GET {Url}/_api/web/CurrentUser; the user's fields (Id, LoginName, Title, Email...) are the output row
public class CurrentUserOperation extends SharepointRequest implements ResultProcessor {
	@Override
	public void execute(RequestContext context) throws ServiceException {
		send(context, SharepointAuth.trimSlashes(context.getInput("Url")) + "/_api/web/CurrentUser");
		new JsonResponseParser(context).parse(client.execute("GET"), "/json/d");
	}
}

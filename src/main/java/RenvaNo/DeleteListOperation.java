package RenvaNo;

// DeleteList: POST {Url}/_api/web/lists/GetByTitle('{ListName}') with X-HTTP-Method DELETE and IF-MATCH *
public class DeleteListOperation extends SharepointRequest implements ResultProcessor {
	@Override
	public void execute(RequestContext context) throws ServiceException {
		sendWithLock(context, StringUtils.format("{0}/_api/web/lists/GetByTitle('{1}')", SharepointAuth.trimSlashes(context.getInput("Url")), quote(context.getInput("ListName"))), true);
		post("DELETE");
		try {
			((ClientConnection) context.getObject("connection")).resetSchema();
		} catch (Exception ignore) {
		}
	}
}

package RenvaNo;

// Deletes the file at RelativePath: POST {Url}/_api/web/GetFileByServerRelativePath(decodedurl='{RelativePath}') with
// X-HTTP-Method DELETE when Permanently, else .../Recycle()
public class DeleteFileCommand extends SharepointRequest implements ResultProcessor {
	@Override
	public void execute(RequestContext context) throws ServiceException {
		String url = StringUtils.format("{0}/_api/web/GetFileByServerRelativePath(decodedurl='{1}')", SharepointAuth.trimSlashes(context.getInput("Url")), serverPath(context, context.getInput("RelativePath")));
		boolean permanently = StringUtils.toBoolean(context.getInput("Permanently"), false);
		sendWithLock(context, permanently ? url : url + "/Recycle()", permanently);
		post(permanently ? "DELETE" : "POST");
	}
}

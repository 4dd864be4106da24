package RenvaNo;

// Deletes the file at RelativePath: POST {Url}/_api/web/GetFileByServerRelativePath(decodedurl='{RelativePath}') with
// X-HTTP-Method DELETE when Permanently, else .../Recycle()
public class DeleteFileCommand extends SharepointRequest implements ResultProcessor {
	@Override
	public void execute(RequestContext context) throws ServiceException {
		String site = SharepointAuth.trimSlashes(context.getInput("Url")), path = SharepointAuth.trimSlashes(context.getInput("RelativePath"));
		String sitePath = SharepointAuth.trimSlashes(site.substring(StringUtils.getBaseUrl(site, true).length())); // a site-relative path gets the site's path
		if (!sitePath.isEmpty() && !StringUtils.startsWith(path + "/", sitePath + "/", true))
			path = sitePath + "/" + path;
		String url = StringUtils.format("{0}/_api/web/GetFileByServerRelativePath(decodedurl='/{1}')", site, quote(path));
		boolean permanently = StringUtils.toBoolean(context.getInput("Permanently"), false);
		sendWithLock(context, permanently ? url : url + "/Recycle()", permanently);
		post(permanently ? "DELETE" : "POST");
	}
}

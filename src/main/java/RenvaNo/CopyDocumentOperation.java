package RenvaNo;

// CopyDocument: POST {Url}/_api/web/GetFileByServerRelativePath(decodedurl='{SourceFileRelativeUrl}')/CopyTo(strNewUrl='{DestinationFileRelativeUrl}',bOverWrite={Overwrite})
public class CopyDocumentOperation extends SharepointRequest implements ResultProcessor {
	@Override
	public void execute(RequestContext context) throws ServiceException {
		send(context, StringUtils.format("{0}/_api/web/GetFileByServerRelativePath(decodedurl='{1}')/CopyTo(strNewUrl='{2}',bOverWrite={3})",
				SharepointAuth.trimSlashes(context.getInput("Url")), serverPath(context, context.getInput("SourceFileRelativeUrl")),
				serverPath(context, context.getInput("DestinationFileRelativeUrl")), String.valueOf(StringUtils.toBoolean(context.getInput("Overwrite"), false))));
		post("POST");
	}
}

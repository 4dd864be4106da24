package RenvaNo;

// MoveAttachmentOrDocument / RenameAttachmentOrDocument: POST {Url}/_api/web/GetFileByServerRelativePath(decodedurl='{SourceFileRelativeUrl}')/MoveTo(newurl='{DestinationFileRelativeUrl}',flags=1|0)
public class MoveFileAction extends SharepointRequest implements ResultProcessor {
	@Override
	public void execute(RequestContext context) throws ServiceException {
		String source = SharepointAuth.trimSlashes(context.getInput("SourceFileRelativeUrl"));
		String target = SharepointAuth.trimSlashes(context.getInput("DestinationFileRelativeUrl"));
		String newName = context.getInput("NewFileName");
		if (StringUtils.isNullOrEmpty(target) && !StringUtils.isNullOrEmpty(newName))
			target = (source.lastIndexOf('/') < 0 ? "" : source.substring(0, source.lastIndexOf('/') + 1)) + newName;
		send(context, StringUtils.format("{0}/_api/web/GetFileByServerRelativePath(decodedurl='{1}')/MoveTo(newurl='{2}',flags={3})",
				SharepointAuth.trimSlashes(context.getInput("Url")), serverPath(context, source), serverPath(context, target),
				StringUtils.toBoolean(context.getInput("Overwrite"), false) ? "1" : "0"));
		post("POST");
	}
}

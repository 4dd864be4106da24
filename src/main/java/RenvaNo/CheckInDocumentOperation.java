package RenvaNo;

// CheckInDocument: POST {Url}/_api/web/GetFileByServerRelativePath(decodedurl='/{RelativeUrl}/{DocumentName}')/CheckIn(comment,checkintype)
public class CheckInDocumentOperation extends SharepointRequest implements ResultProcessor {
	@Override
	public void execute(RequestContext context) throws ServiceException {
		String type = context.getInput("CheckInType");
		int kind = "MajorCheckIn".equalsIgnoreCase(type) ? 1 : "OverwriteCheckIn".equalsIgnoreCase(type) ? 2 : StringUtils.toInt(type, 0);
		send(context, StringUtils.format("{0}/_api/web/GetFileByServerRelativePath(decodedurl='{1}/{2}')/CheckIn(comment='{3}',checkintype={4})",
				SharepointAuth.trimSlashes(context.getInput("Url")), serverPath(context, context.getInput("RelativeUrl")),
				quote(context.getInput("DocumentName")), quote(context.getInput("Comment")), String.valueOf(kind)));
		post("POST");
	}
}

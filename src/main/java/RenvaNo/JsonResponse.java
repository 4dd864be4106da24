package RenvaNo;

// JsonResponseParser under another name: process = parse
public class JsonResponse extends JsonResponseParser {
	public JsonResponse(RequestContext context) {
		super(context);
	}

	public int process(String json, String path) throws ServiceException {
		return parse(json, path);
	}
}

package RenvaNo;

// JsonResponseParser under another name: convert = parse
public class JsonResponseConverter extends JsonResponseParser {
	public JsonResponseConverter(RequestContext context) {
		super(context);
	}

	public int convert(String json, String path) throws ServiceException {
		return parse(json, path);
	}
}

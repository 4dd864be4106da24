package RenvaNo;

// JsonResponseParser under another name
public class JsonRowReader extends JsonResponseParser {
	public JsonRowReader(RequestContext context) {
		super(context);
	}
}

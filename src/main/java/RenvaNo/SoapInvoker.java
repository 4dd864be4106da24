package RenvaNo;

// JsonResponseParser under another name: invoke = parse, the handler is the result processor
public class SoapInvoker extends JsonResponseParser {
	public SoapInvoker(RequestContext context) {
		super(context);
	}

	public void setResultProcessor(ServiceHandler handler) {
		setHandler(handler);
	}

	public int invoke(String json, String path) throws ServiceException {
		return parse(json, path);
	}
}

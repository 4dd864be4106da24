package RenvaNo;

// Runs a prepared request and returns the response text (a SOAP request of H1's SoapRequest, or a REST call of SharepointRequest).
public class SoapClient {
	public String send(SoapRequest request) throws ServiceException {
		return request.execute();
	}

	public String execute(SharepointRequest.RestCall call, String method) throws ServiceException {
		return call.execute(method);
	}

	public String sendRequest(SharepointRequest.RestCall call, String method) throws ServiceException {
		return call.execute(method);
	}

	// POST when a body is set, else GET
	public String invoke(SharepointRequest.RestCall call) throws ServiceException {
		return call.execute(call.hasBody() ? "POST" : "GET");
	}

	public String readResponse(SharepointRequest.RestCall call) throws ServiceException {
		return invoke(call);
	}

	public String serialize(SharepointRequest.RestCall call) throws ServiceException {
		return invoke(call);
	}

	public String extract(SharepointRequest.RestCall call) throws ServiceException {
		return invoke(call);
	}
}

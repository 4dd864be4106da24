package RenvaNo;

// spsGetCookie: Authentication.asmx Login (forms authentication), outputs the cookie name, error code and the cookie
// (name=value, for a connection's Cookies with AuthScheme=FORMS).
public class GetCookieOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointRequest request = new SharePointRequest();
		SharePointHelper.initialize(c, request);
		request.callMethod("Login", "", "username", c.getInput("user"), "password", c.getInput("password"));
		PropertyBag result = request.getRows().isEmpty() ? new PropertyBag() : request.getRows().get(0);
		c.setOutput("CookieName", result.get("CookieName"));
		c.setOutput("ErrorCode", result.get("ErrorCode"));
		c.setOutput("Cookie", request.getCookie());
		c.commitRow();
	}
}

package RenvaNo;

// spsGetCookie: Authentication.asmx Login (forms authentication), outputs the cookie name and error code.
public class GetCookieOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		org.w3c.dom.Element r = SoapCall.call(c, "Authentication", "Login", "username", c.getInput("user"), "password", c.getInput("password"));
		c.setOutput("CookieName", SoapCall.text(SoapCall.first(r, "CookieName")));
		c.setOutput("ErrorCode", SoapCall.text(SoapCall.first(r, "ErrorCode")));
		c.commitRow();
	}
}

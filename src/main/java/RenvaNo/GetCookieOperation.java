package RenvaNo;

// spsGetCookie: Authentication.asmx Login (forms authentication), outputs the cookie name, error code and the cookie
// (name=value, for a connection's Cookies with AuthScheme=FORMS).
public class GetCookieOperation implements Describable {
	@Override
	public void execute(RequestContext c) throws ServiceException {
		SharePointConnection3 conn = SoapCall.connect(c);
		org.w3c.dom.Element r = SoapCall.call(conn, "Authentication", "Login", "username", c.getInput("user"), "password", c.getInput("password"));
		c.setOutput("CookieName", SoapCall.text(SoapCall.first(r, "CookieName")));
		c.setOutput("ErrorCode", SoapCall.text(SoapCall.first(r, "ErrorCode")));
		c.setOutput("Cookie", conn.getCookie());
		c.commitRow();
	}
}

package RenvaNo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

// SharePoint Online cookie sign-in: the user's SAML token from the STS (stsurl, default Microsoft's extSTS.srf)
// is posted to the site's /_forms/default.aspx?wa=wsignin1.0; the FedAuth and rtFa cookies it sets are the session.
public class AuthCookieSession {
	public String cookie;
	public String authCookie;
	public String expiresAt;

	public void initialize(RequestContext context, PropertyBag properties) throws ServiceException {
		authenticate(context, properties);
	}

	public void authenticate(RequestContext context, PropertyBag properties) throws ServiceException {
		String site = StringUtils.firstNonEmpty(properties.get("siteurl"), properties.get("url"));
		String user = StringUtils.firstNonEmpty(properties.get("user"), context.getInput("user"));
		String password = StringUtils.firstNonEmpty(properties.get("password"), context.getInput("password"));
		String sts = StringUtils.firstNonEmpty(properties.get("stsurl"), "https://login.microsoftonline.com/extSTS.srf");
		if (StringUtils.isNullOrEmpty(site) || StringUtils.isNullOrEmpty(user))
			throw OperationErrorFactory.error("The site URL and the user are required to sign in to SharePoint Online.");
		URL siteUrl;
		try {
			siteUrl = new URL(site);
		} catch (Exception e) {
			throw OperationErrorFactory.wrap(e, e.getMessage());
		}
		String root = siteUrl.getProtocol() + "://" + siteUrl.getAuthority();
		String envelope = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\""
				+ " xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\"><s:Header>"
				+ "<a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>"
				+ "<a:To s:mustUnderstand=\"1\">" + StringUtils.escapeXml(sts) + "</a:To>"
				+ "<o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
				+ "<o:UsernameToken><o:Username>" + StringUtils.escapeXml(user) + "</o:Username><o:Password>" + StringUtils.escapeXml(password == null ? "" : password)
				+ "</o:Password></o:UsernameToken></o:Security></s:Header><s:Body><t:RequestSecurityToken xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">"
				+ "<wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\"><a:EndpointReference><a:Address>" + StringUtils.escapeXml(root)
				+ "</a:Address></a:EndpointReference></wsp:AppliesTo><t:KeyType>http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey</t:KeyType>"
				+ "<t:TokenType>urn:oasis:names:tc:SAML:1.0:assertion</t:TokenType></t:RequestSecurityToken></s:Body></s:Envelope>";
		try {
			HttpURLConnection c = post(sts, envelope, "application/soap+xml; charset=utf-8");
			XmlNavigator nav = new XmlNavigator();
			nav.setXml(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			nav.parse();
			String token = nav.findText("BinarySecurityToken");
			if (StringUtils.isNullOrEmpty(token))
				throw OperationErrorFactory.error("Sign-in failed: {0}", StringUtils.firstNonEmpty(nav.findText("Text"), nav.findText("Reason"), "no security token"));
			String expires = nav.findText("Expires");
			c = post(root + "/_forms/default.aspx?wa=wsignin1.0", token, "application/x-www-form-urlencoded");
			StringBuilder cookies = new StringBuilder();
			List<String> setCookies = c.getHeaderFields().get("Set-Cookie");
			if (setCookies != null)
				for (String sc : setCookies) {
					String pair = sc.split(";", 2)[0];
					if (pair.startsWith("FedAuth=") || pair.startsWith("rtFa="))
						cookies.append(cookies.length() == 0 ? "" : "; ").append(pair);
				}
			if (cookies.length() == 0)
				throw OperationErrorFactory.error("Sign-in failed: {0} set no FedAuth cookie (HTTP {1}).", root, c.getResponseCode());
			cookie = authCookie = cookies.toString();
			// minutes since the epoch, as the connection keeps it
			long expiry = System.currentTimeMillis() / 60000L + 60;
			if (!StringUtils.isNullOrEmpty(expires))
				expiry = java.time.Instant.parse(expires).toEpochMilli() / 60000L;
			expiresAt = String.valueOf(expiry);
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw OperationErrorFactory.wrap(e, "Sign-in failed: " + e.getMessage());
		}
	}

	private static HttpURLConnection post(String url, String body, String type) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}
}

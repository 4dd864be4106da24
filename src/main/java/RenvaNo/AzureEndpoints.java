package RenvaNo;

// Azure AD authorize, token and admin consent URLs of an AzureEnvironment (GLOBAL, CHINA, USGOVT, USGOVTDOD,
// GERMANY, or an http(s) address of another login service) for a tenant, endpoint version 1 or 2.
public class AzureEndpoints {
	static String loginHost(String environment) {
		String env = environment == null ? "" : environment.trim();
		if (env.regionMatches(true, 0, "http", 0, 4))
			return env.endsWith("/") ? env.substring(0, env.length() - 1) : env;
		switch (env.toUpperCase()) {
		case "CHINA": return "https://login.chinacloudapi.cn";
		case "USGOVT": case "USGOVTHIGH": case "USGOVTDOD": return "https://login.microsoftonline.us";
		case "GERMANY": return "https://login.microsoftonline.de";
		default: return "https://login.microsoftonline.com";
		}
	}

	public static String authorizeUrl(String environment, String tenant, int version) {
		return loginHost(environment) + "/" + tenant + (version == 2 ? "/oauth2/v2.0/authorize" : "/oauth2/authorize");
	}

	public static String tokenUrl(String environment, String tenant, int version) {
		return loginHost(environment) + "/" + tenant + (version == 2 ? "/oauth2/v2.0/token" : "/oauth2/token");
	}

	public static String adminConsentUrl(String environment, String tenant, int version) {
		return loginHost(environment) + "/" + tenant + (version == 2 ? "/v2.0/adminconsent" : "/adminconsent");
	}
}

/*
 * Turns a SharePoint connection's attributes into the PropertyBag used to connect, checking that
 * the site URL, edition, schema and authentication fit together. applyProperties copies settings
 * and rejects unsupported combinations. For online or federated on-premise editions, it sets BASIC
 * where the scheme is blank or NTLM and then obtains an auth cookie. persistAuthCookie and
 * getPersistState reuse a stored cookie while more than 30 minutes remain; otherwise they fetch a
 * new cookie and save it, with its expiry, on the connection.
 */
package RenvaNo;

import java.util.Date;

public class SharePointConnectionConfigurer
{
	public static void applyProperties(RequestContext params, PropertyBag properties, SharePointContext connection) throws ServiceException
	{
		boolean hasPassword = false;
		boolean hasAuthCookie = false;
		boolean noAuth = false;
		String edition;
		String schema;
		String authScheme;
		String userConnection;
		boolean useSso;

		// A blank site URL sends control to the final else branch, which throws before anything is
		// copied.
		if (!StringUtils.isBlank(connection.getAttribute("url")))
		{
			properties.set("siteurl", connection.getAttribute("url"));
			schema = connection.getAttribute("schema");
			edition = StringUtils.normalize(connection.getAttribute("sharepointedition"));

			if (!StringUtils.isBlank(edition) && !StringUtils.isBlank(schema))
			{
				String compactEdition = edition.replace(" ", "");

				// Spaces are removed before comparing, so edition "SharePoint Online" with schema
				// "soap" is rejected just as edition "online" would be.
				if ((StringUtils.equalsIgnoreCase(compactEdition, "sharepointonline") || StringUtils.equalsIgnoreCase(compactEdition, "online")) && StringUtils.equalsIgnoreCase(schema, "SOAP"))
				{
					throw OperationErrorFactory.createException("The SOAP schema is not supported for SharePoint Online. Switch to the REST schema to continue.");
				}
			}

			// For stsurl, user and password, a value already in the bag wins over the connection
			// attribute. ssodomain and the attributes copied after it overwrite whatever the bag
			// holds.
			if (StringUtils.isBlank(properties.get("stsurl")) && !StringUtils.isBlank(connection.getAttribute("stsurl")))
			{
				properties.set("stsurl", connection.getAttribute("stsurl"));
			}

			if (StringUtils.isBlank(properties.get("user")) && !StringUtils.isBlank(connection.getAttribute("user")))
			{
				properties.set("user", connection.getAttribute("user"));
			}

			if (!StringUtils.isBlank(connection.getAttribute("ssodomain")))
			{
				properties.set("ssodomain", connection.getAttribute("ssodomain"));
			}

			useSso = usesSso(connection);
			properties.set("UseSSO", StringUtils.booleanToString(useSso));
			properties.set("grant_type", "Code");

			if (!StringUtils.isBlank(connection.getAttribute("authscheme")))
			{
				// The scheme is upper-cased first, so "kerberosdelegation" is stored as
				// "PROPRIETARY", and "oauth" in any letter case is rejected.
				authScheme = connection.getAttribute("authscheme").toUpperCase();

				if (authScheme.equals("OAUTH"))
				{
					throw OperationErrorFactory.createException("The '{0}' authentication scheme is not supported with the following configuration: Schema='{1}', SharePointEdition='{2}'.", authScheme, schema, edition);
				}

				if (authScheme.equals("KERBEROSDELEGATION"))
				{
					authScheme = "PROPRIETARY";
				}

				properties.set("authscheme", authScheme);
			}

			if (!StringUtils.isBlank(properties.get("password")))
			{
				hasPassword = true;
			}
			else if (!StringUtils.isBlank(connection.getAttribute("password")))
			{
				properties.set("password", connection.getAttribute("password"));
				hasPassword = true;
			}

			hasAuthCookie = !StringUtils.isBlank(properties.get("cookies"));

			// This reads the bag, so a NONE scheme counts whether it was copied just above or set
			// earlier by the caller. Writing it back fixes its letter case.
			if (StringUtils.equalsIgnoreCase(properties.get("authscheme"), "NONE"))
			{
				properties.set("authscheme", "NONE");
				noAuth = true;
			}

			// At least one of these must hold: SSO, a password, a cookie already in the bag, or
			// scheme NONE. For example, an NTLM connection with only a user and no password fails
			// here.
			if (!useSso && !hasPassword && !hasAuthCookie && !noAuth)
			{
				throw OperationErrorFactory.createException("You must either set a password, provide an auth cookie, or enable SSO to connect to SharePoint.");
			}

			if (!StringUtils.isBlank(connection.getAttribute("kerberosspn")))
			{
				properties.set("kerberosspn", connection.getAttribute("kerberosspn"));
			}

			if (!StringUtils.isBlank(connection.getAttribute("accesstoken")))
			{
				properties.set("accesstoken", connection.getAttribute("accesstoken"));
			}

			if (!StringUtils.isBlank(connection.getAttribute("oauthclientid")))
			{
				properties.set("client_id", connection.getAttribute("oauthclientid"));
			}

			if (!StringUtils.isBlank(connection.getAttribute("oauthclientsecret")))
			{
				properties.set("client_secret", connection.getAttribute("oauthclientsecret"));
			}

			if (!StringUtils.isBlank(connection.getAttribute("CallbackUrl")))
			{
				properties.set("CallbackUrl", connection.getAttribute("CallbackUrl"));
			}

			// When no folder option is set, it defaults to RecursiveAll.
			if (StringUtils.isBlank(connection.getAttribute("FolderOption")))
			{
				properties.set("FolderOption", "RecursiveAll");
			}
			else
			{
				properties.set("FolderOption", connection.getAttribute("FolderOption"));
			}

			if (!StringUtils.isBlank(connection.getAttribute("usentlmv1")))
			{
				// The flag is inverted into usentlmv2: a value read as true gives "false", and a
				// value read as false gives "true".
				if (StringUtils.toBoolean(connection.getAttribute("usentlmv1"), false))
				{
					properties.set("usentlmv2", "false");
				}
				else
				{
					properties.set("usentlmv2", "true");
				}
			}

			if (!StringUtils.isBlank(connection.getAttribute("usedisplaynames")))
			{
				properties.set("usedisplaynames", connection.getAttribute("usedisplaynames"));
			}

			if (!StringUtils.isBlank(connection.getAttribute("_subsite")))
			{
				properties.set("_subsite", connection.getAttribute("_subsite"));
			}

			ColumnUtils.apply(properties, connection);
			userConnection = connection.getAttribute("_userconnection");

			if (!StringUtils.isBlank(userConnection))
			{
				properties.set("ConnectionId", userConnection);
			}

			if (!StringUtils.isBlank(connection.getAttribute("isofflinetestrequest")))
			{
				properties.set("isofflinetestrequest", connection.getAttribute("isofflinetestrequest"));
			}

			if (!StringUtils.isBlank(edition))
			{
				String configuredAuthScheme = connection.getAttribute("authscheme");
				String normalizedEdition = StringUtils.normalize(edition).replace(" ", "");
				properties.set("edition", normalizedEdition);
				// Unlike usesSso, only an ADFS scheme or the usesso flag qualify here. OneLogin,
				// OKTA or PingFederate alone do not send an on-premise edition down this path.
				boolean federatedOnPremise = normalizedEdition.equals("sharepointonpremise") && (StringUtils.equalsIgnoreCase(configuredAuthScheme, "ADFS") || StringUtils.toBoolean(connection.getAttribute("usesso"), false));

				if (normalizedEdition.equals("sharepointonline") || normalizedEdition.equals("online") || federatedOnPremise)
				{
					// Only a blank or NTLM scheme is replaced by BASIC. An explicit scheme such as
					// ADFS keeps the value set earlier.
					if (StringUtils.isBlank(configuredAuthScheme) || StringUtils.equalsIgnoreCase(configuredAuthScheme, "NTLM"))
					{
						properties.set("authscheme", "BASIC");
					}

					// Without SSO, this path requires both a user attribute and a password.
					if (!useSso && (StringUtils.isBlank(connection.getAttribute("user")) || !hasPassword))
					{
						throw ExceptionConverter.fromErrorInfo(new ErrorInfo(ErrorCategory.OAUTH, 196611, "You must either set an auth cookie or specify a username and password to connect to SharePoint Online."));
					}

					// These two values are copied even when blank, unlike the guarded attributes
					// above. The cookie step runs last, so it receives the bag as built so far.
					properties.set("SSOLoginUrl", connection.getAttribute("SSOLoginUrl"));
					properties.set("SSOProperties", connection.getAttribute("SSOProperties"));
					persistAuthCookie(params, properties, connection);
				}
			}
		}
		else
		{
			throw OperationErrorFactory.createException("The site URL cannot be empty.");
		}
	}

	public static void persistAuthCookie(RequestContext params, PropertyBag properties, SharePointContext connection) throws ServiceException
	{
		// The state is read from the connection stored under "connection" in params, while the new
		// cookie is saved on the connection argument.
		String persistState = getPersistState(params);

		// A new cookie is fetched and stored unless the persisted one is still fresh.
		if (persistState.equals("old"))
		{
			AuthCookieSession authCookieSession = new AuthCookieSession();
			authCookieSession.initialize(params, properties);

			try
			{
				// Each property and attribute pair has its own try block, so the error message
				// names the persisted attribute that failed.
				properties.set("cookies", authCookieSession.authCookie);
				connection.setAttribute("_persist_authcookie", authCookieSession.authCookie);
			}
			catch (Exception e)
			{
				throw OperationErrorFactory.createException("Connection set property error, Property: {0} , Value: {1}", "_persist_authcookie", authCookieSession.authCookie);
			}

			try
			{
				properties.set("expires", authCookieSession.expiresAt);
				connection.setAttribute("_persist_expires", authCookieSession.expiresAt);
			}
			catch (Exception e)
			{
				throw OperationErrorFactory.createException("Connection set property error, Property: {0} , Value: {1}", "_persist_expires", authCookieSession.expiresAt);
			}
		}
		else
		{
			properties.set("cookies", connection.getAttribute("_persist_authcookie"));
		}
	}

	public static String getPersistState(RequestContext params) throws ServiceException
	{
		SharePointContext connection = (SharePointContext)params.getAttribute("connection");
		String state = "old";

		if (!StringUtils.isBlank(connection.getAttribute("_persist_expires")))
		{
			// Expiry is read as minutes since the epoch. With 45 minutes left the state is "new"
			// and the stored cookie is reused; with 30 or fewer it is "old". A non-numeric value
			// throws NumberFormatException.
			long expires = Long.parseLong(connection.getAttribute("_persist_expires"));
			long nowMinutes = new Date().getTime() / 1000L / 60L;
			long remaining = expires - nowMinutes;
			state = remaining > 30L ? "new" : "old";
		}

		return state;
	}

	public static boolean usesSso(SharePointContext connection) throws ServiceException
	{
		// SSO is assumed for any federated scheme, even when the usesso attribute is false or
		// absent.
		return isFederatedScheme(connection.getAttribute("authscheme")) || StringUtils.toBoolean(connection.getAttribute("usesso"), false);
	}

	public static boolean isFederatedScheme(String str)
	{
		return StringUtils.equalsIgnoreCase(str, "ADFS") || StringUtils.equalsIgnoreCase(str, "OneLogin") || StringUtils.equalsIgnoreCase(str, "OKTA") || StringUtils.equalsIgnoreCase(str, "PingFederate");
	}
}

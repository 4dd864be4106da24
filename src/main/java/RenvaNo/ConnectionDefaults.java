/*
 * Builds a semicolon-separated connection string by layering caller-supplied settings over a fixed
 * table of defaults. The defaults go into a Hashtable under lowercased names. The parsed input is
 * then written over them, also under lowercased names. Finally, every entry with a non-empty value
 * is emitted as a key/value pair. Because both sides are lowercased, a caller's setting overrides
 * a default regardless of case, and names outside the default table are kept as well.
 */
package RenvaNo;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionDefaults
{
  /**
   * Rebuilds the defaults table on each call, so nothing is shared between calls. The order of
   * pairs follows Hashtable key enumeration, which is unspecified, so callers must not rely on any
   * ordering. Example: input "User=bob;Pagesize=500" yields pairs for user (bob), pagesize (500)
   * and authscheme (AzureAD), but none for password, whose default is empty.
   */
  public static String buildConnectionString(String connectionString) throws Exception
  {
    StringBuilder local = new StringBuilder();

    /* Initialize property defaults */
    Hashtable<String,String> properties = new Hashtable<String,String>();
    // Keys are lowercased on insert so they match the lowercased keys written from the parsed
    // input below. A setting with an empty default is left out of the result unless the caller
    // provides a value.
    properties.put("AuthScheme".toLowerCase(), "AzureAD");
    properties.put("AutoCache".toLowerCase(), "False");
    properties.put("AzureEnvironment".toLowerCase(), "GLOBAL");
    properties.put("AzureTenant".toLowerCase(), "");
    properties.put("BatchSize".toLowerCase(), "0");
    properties.put("BrowsableSchemas".toLowerCase(), "");
    properties.put("CacheConnection".toLowerCase(), "");
    properties.put("CacheDriver".toLowerCase(), "");
    // The path is stored verbatim; the %APPDATA% placeholder is not expanded here.
    properties.put("CacheLocation".toLowerCase(), "%APPDATA%\\CData\\SharePoint Data Provider");
    properties.put("CacheMetadata".toLowerCase(), "False");
    properties.put("CacheTolerance".toLowerCase(), "600");
    properties.put("CallbackURL".toLowerCase(), "");
    properties.put("ConnectionLifeTime".toLowerCase(), "0");
    properties.put("ConnectOnOpen".toLowerCase(), "False");
    properties.put("ContinueOnError".toLowerCase(), "true");
    properties.put("CreateIDColumns".toLowerCase(), "True");
    properties.put("DisableFilterLimit".toLowerCase(), "false");
    properties.put("ExposedTableTypes".toLowerCase(), "ListsOnly");
    properties.put("FirewallPassword".toLowerCase(), "");
    properties.put("FirewallPort".toLowerCase(), "0");
    properties.put("FirewallServer".toLowerCase(), "");
    properties.put("FirewallType".toLowerCase(), "NONE");
    properties.put("FirewallUser".toLowerCase(), "");
    properties.put("FolderOption".toLowerCase(), "RecursiveAll");
    properties.put("GetColumnsMetadata".toLowerCase(), "OnUse");
    properties.put("IncludeLookupColumns".toLowerCase(), "true");
    properties.put("IncludeLookupDisplayValueColumns".toLowerCase(), "false");
    properties.put("InitiateOAuth".toLowerCase(), "OFF");
    properties.put("KerberosKDC".toLowerCase(), "");
    properties.put("KerberosKeytabFile".toLowerCase(), "");
    properties.put("KerberosRealm".toLowerCase(), "");
    properties.put("KerberosServiceKDC".toLowerCase(), "");
    properties.put("KerberosServiceRealm".toLowerCase(), "");
    properties.put("KerberosSPN".toLowerCase(), "");
    properties.put("KerberosTicketCache".toLowerCase(), "");
    properties.put("KerberosUser".toLowerCase(), "");
    properties.put("Location".toLowerCase(), "%APPDATA%\\CData\\SharePoint Data Provider\\Schema");
    properties.put("Logfile".toLowerCase(), "");
    properties.put("LogModules".toLowerCase(), "");
    // -1 is a non-empty string, so it is emitted like any other value.
    properties.put("MaxLogFileCount".toLowerCase(), "-1");
    properties.put("MaxLogFileSize".toLowerCase(), "100MB");
    properties.put("MaxRows".toLowerCase(), "-1");
    properties.put("OAuthAccessToken".toLowerCase(), "");
    properties.put("OAuthClientId".toLowerCase(), "");
    properties.put("OAuthClientSecret".toLowerCase(), "");
    properties.put("OAuthExpiresIn".toLowerCase(), "");
    properties.put("OAuthJWTCert".toLowerCase(), "");
    properties.put("OAuthJWTCertPassword".toLowerCase(), "");
    properties.put("OAuthJWTCertType".toLowerCase(), "USER");
    properties.put("OAuthJWTIssuer".toLowerCase(), "");
    properties.put("OAuthRefreshToken".toLowerCase(), "");
    properties.put("OAuthSettingsLocation".toLowerCase(), "%APPDATA%\\CData\\SharePoint Data Provider\\OAuthSettings.txt");
    properties.put("OAuthTokenTimestamp".toLowerCase(), "");
    properties.put("OAuthVerifier".toLowerCase(), "");
    properties.put("Offline".toLowerCase(), "False");
    properties.put("Other".toLowerCase(), "");
    properties.put("Pagesize".toLowerCase(), "1000");
    properties.put("Password".toLowerCase(), "");
    properties.put("PoolIdleTimeout".toLowerCase(), "60");
    properties.put("PoolMaxSize".toLowerCase(), "100");
    properties.put("PoolMinSize".toLowerCase(), "1");
    properties.put("PoolWaitTime".toLowerCase(), "60");
    properties.put("ProxyAuthScheme".toLowerCase(), "BASIC");
    properties.put("ProxyAutoDetect".toLowerCase(), "False");
    properties.put("ProxyExceptions".toLowerCase(), "");
    properties.put("ProxyPassword".toLowerCase(), "");
    properties.put("ProxyPort".toLowerCase(), "80");
    properties.put("ProxyServer".toLowerCase(), "");
    properties.put("ProxySSLType".toLowerCase(), "AUTO");
    properties.put("ProxyUser".toLowerCase(), "");
    properties.put("PseudoColumns".toLowerCase(), "");
    properties.put("Readonly".toLowerCase(), "false");
    properties.put("ResolveCalculatedTypes".toLowerCase(), "False");
    properties.put("RTK".toLowerCase(), "");
    properties.put("Schema".toLowerCase(), "REST");
    properties.put("Scope".toLowerCase(), ".default");
    properties.put("SharePointEdition".toLowerCase(), "SharePoint Online");
    properties.put("ShowHiddenColumns".toLowerCase(), "False");
    properties.put("ShowPredefinedColumns".toLowerCase(), "True");
    properties.put("ShowVersionViews".toLowerCase(), "false");
    properties.put("SSLClientCert".toLowerCase(), "");
    properties.put("SSLClientCertPassword".toLowerCase(), "");
    properties.put("SSLClientCertSubject".toLowerCase(), "*");
    properties.put("SSLClientCertType".toLowerCase(), "USER");
    properties.put("SSLServerCert".toLowerCase(), "");
    properties.put("SSODomain".toLowerCase(), "");
    properties.put("SSOLoginURL".toLowerCase(), "");
    properties.put("SSOProperties".toLowerCase(), "");
    properties.put("State".toLowerCase(), "");
    properties.put("STSURL".toLowerCase(), "");
    properties.put("TableListTypes".toLowerCase(), "");
    properties.put("Tables".toLowerCase(), "");
    properties.put("Timeout".toLowerCase(), "60");
    properties.put("URL".toLowerCase(), "");
    properties.put("UseConnectionPooling".toLowerCase(), "False");
    properties.put("UseDisplayNames".toLowerCase(), "True");
    properties.put("UseEntityTypeName".toLowerCase(), "false");
    properties.put("UseNTLMV1".toLowerCase(), "False");
    properties.put("User".toLowerCase(), "");
    properties.put("UserDefinedViews".toLowerCase(), "");
    properties.put("UseSimpleNames".toLowerCase(), "False");
    properties.put("Verbosity".toLowerCase(), "1");
    properties.put("Views".toLowerCase(), "");

    /* Populate properties with provided connection settings */
    Hashtable<String,String> connectionProperties = ConnectionStringParser.parse(connectionString);
    // Each parsed entry replaces the default with the same lowercased name. If the input holds two
    // names differing only in case, whichever the enumeration reaches last wins. Supplying an
    // empty value for a name suppresses it in the output, since empty values are skipped below.
    for (Enumeration en = connectionProperties.keys(); en.hasMoreElements(); )
    {
      String key = (String)en.nextElement();
      String value = connectionProperties.get(key);
      properties.put(key.toLowerCase(), value);
    }

    /* Build final connection string using properties with non-empty values */
    for (Enumeration en = properties.keys(); en.hasMoreElements(); )
    {
      String key = (String)en.nextElement();
      String value = properties.get(key);
      // Entries with empty values, whether default or supplied, are dropped entirely rather than
      // emitted with an empty value.
      if (null != value && 0 != value.length())
      {
        // The separator goes only between pairs, so the result has no leading or trailing
        // semicolon and is empty when every value is empty.
        if (local.length() > 0)
        {
          local.append(";");
        }
        KeyValueStringBuilder pair = new KeyValueStringBuilder(); // quotes values holding ; = quotes or spaces
        pair.append(key, value);
        local.append(pair.build());
      }
    }
    return local.toString();
  }
}

package cdata.jdbc.sharepoint;

import RenvaNo.ClientConnection;
import RenvaNo.AuthException;
import RenvaNo.ConnectionImpl;
import RenvaNo.ConnectionManager;
import RenvaNo.ConnectionDefaults;
import RenvaNo.ConnectionStringParser;
import RenvaNo.ConnectionUtils;
import RenvaNo.OperationErrorFactory;
import RenvaNo.KeyValueStringBuilder;
import RenvaNo.StringUtils;

import java.security.PrivilegedActionException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Logger;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * <p>The JDBC driver: jdbc:sharepoint:Key=Value;... (e.g. jdbc:sharepoint:URL=http://host/site;User=...;Password=...).
 * Properties given with the URL take the place of its values; every property left out has its default.</p>
 */
public class SharePointDriver implements Driver {

  public static final String PREFIX = "jdbc:sharepoint:";

  static {
    try {
      DriverManager.registerDriver(new SharePointDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null;
    try {
      SharePointConnection connection = new SharePointConnection(ConnectionManager.getInstance().create("SharePoint JDBC", connectionString(url, info)));
      ClientConnection cc = ((ConnectionImpl) connection.getImpl()).getClientConnection();
      if (StringUtils.equalsIgnoreCase(cc.getProperty("authscheme"), "NEGOTIATE") || StringUtils.equalsIgnoreCase(cc.getProperty("authscheme"), "KERBEROSDELEGATION"))
        try {
          Subject.doAs(kerberosLogin(cc), connection);
        } catch (PrivilegedActionException e) {
          throw OperationErrorFactory.wrap(e.getException(), "No Kerberos token for the service HTTP@" + cc.getProperty("kerberosspn") + ": " + e.getException().getMessage());
        }
      if (StringUtils.toBoolean(connection.getClientConnection().getProperty("ConnectOnOpen"), false)) {
        try {
          connection.testConnection(); // ConnectOnOpen: the server is reached (and the credentials checked) now
        } catch (Exception e) {
          connection.close();
          throw e;
        }
      }
      return connection;
    } catch (Exception e) {
      throw ConnectionUtils.toSQLException(e);
    }
  }

  // the Kerberos login of KerberosUser (else User) in KerberosRealm, with KerberosKeytabFile, KerberosTicketCache or the
  // password; KerberosKDC (host[:port]) and KerberosRealm become the JVM's Kerberos configuration (AutoSetKerberosProps: a krb5.conf
  // of theirs, as java.security.krb5.kdc takes no port). SharePointConnection.run() gets the token for KerberosSPN under the subject.
  static Subject kerberosLogin(ClientConnection cc) throws Exception {
    String realm = cc.getProperty("kerberosrealm"), kdc = cc.getProperty("kerberoskdc");
    if (!StringUtils.isNullOrEmpty(realm) && !StringUtils.isNullOrEmpty(kdc)) {
      java.io.File conf = java.io.File.createTempFile("krb5", ".conf");
      conf.deleteOnExit();
      java.nio.file.Files.writeString(conf.toPath(), "[libdefaults]\n\tdefault_realm = " + realm + "\n[realms]\n\t" + realm + " = {\n\t\tkdc = " + kdc + "\n\t}\n");
      System.setProperty("java.security.krb5.conf", conf.getPath());
    }
    String user = StringUtils.defaultIfEmpty(cc.getProperty("kerberosuser"), cc.getProperty("user"));
    String principal = StringUtils.isNullOrEmpty(realm) || user == null || user.contains("@") ? user : user + "@" + realm;
    String keytab = cc.getProperty("kerberoskeytabfile"), cache = cc.getProperty("kerberosticketcache"), password = cc.getProperty("password");
    Map<String, String> options = new HashMap<String, String>();
    options.put("refreshKrb5Config", "true");
    if (principal != null)
      options.put("principal", principal);
    if (!StringUtils.isNullOrEmpty(keytab)) {
      options.put("useKeyTab", "true");
      options.put("keyTab", keytab);
      options.put("doNotPrompt", "true");
    } else if (!StringUtils.isNullOrEmpty(cache)) {
      options.put("useTicketCache", "true");
      options.put("ticketCache", cache);
      options.put("doNotPrompt", "true");
    }
    Configuration config = new Configuration() {
      public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
      }
    };
    CallbackHandler passwordHandler = callbacks -> {
      for (Callback c : callbacks)
        if (c instanceof NameCallback)
          ((NameCallback) c).setName(principal);
        else if (c instanceof PasswordCallback)
          ((PasswordCallback) c).setPassword(password == null ? new char[0] : password.toCharArray());
    };
    try {
      LoginContext login = new LoginContext("SharePoint", new Subject(), passwordHandler, config);
      login.login();
      return login.getSubject();
    } catch (LoginException e) {
      throw new AuthException(OperationErrorFactory.ERROR_CODE, "Kerberos login of " + principal + " failed: " + StringUtils.defaultIfEmpty(e.getMessage(), String.valueOf(e.getCause())));
    }
  }

  public boolean acceptsURL(String url) {
    return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
  }

  /**
   * The connection properties with their values for this URL and info: set ones and defaults.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return new DriverPropertyInfo[0];
    try {
      Hashtable<String, String> properties = ConnectionStringParser.parse(ConnectionDefaults.buildConnectionString(connectionString(url, info)));
      return new TreeSet<String>(properties.keySet()).stream().map(name -> new DriverPropertyInfo(name, properties.get(name))).toArray(DriverPropertyInfo[]::new);
    } catch (Exception e) {
      throw ConnectionUtils.toSQLException(e);
    }
  }

  // the URL's connection string followed by the info properties, so that these win
  private static String connectionString(String url, Properties info) {
    KeyValueStringBuilder properties = new KeyValueStringBuilder();
    if (info != null)
      for (String name : info.stringPropertyNames())
        properties.append(name, info.getProperty(name));
    return url.substring(PREFIX.length()) + ";" + properties.build();
  }

  public int getMajorVersion() {
    return 26;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }

}

package cdata.jdbc.sharepoint;

import RenvaNo.ConnectionManager;
import RenvaNo.ConnectionSettings3;
import RenvaNo.ConnectionStringParser;
import RenvaNo.ConnectionUtils;
import RenvaNo.StringUtils;
import RenvaNo.KeyValueStringBuilder;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Logger;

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
      Hashtable<String, String> properties = ConnectionStringParser.parse(ConnectionSettings3.buildConnectionString(connectionString(url, info)));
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

package cdata.jdbc.sharepoint;

import RenvaNo.ConnectionUtils;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * ConnectionPoolDataSource implementation for the SharePoint Processor. 
 */
public class SharePointConnectionPoolDataSource extends SharePointDataSource implements ConnectionPoolDataSource {

  /**
   * Constructor
   */
  public SharePointConnectionPoolDataSource() {
  }

  /**
   * Constructor
   * @param connectionString Connection string of the ConnectionDataSource
   */
  public SharePointConnectionPoolDataSource(String connectionString) {
    super(connectionString);
  }

  /**
   * PooledConnection getter method.  Calls overload using null, null
   */
  public PooledConnection getPooledConnection() throws SQLException {
      // Passes null user and password; getConnection decides what credentials that means.
      return getPooledConnection(null, null);
  }

  /**
   * PooledConnection getter method.  Uses the user, password parameters to generate a Connection and returns the 
   * Connection in a SharePointPooledConnection.
   *
   * @param user Name of the user of the Connection to be created.
   * @param password Password of the user to be used in the Connection to be created
   */
  public PooledConnection getPooledConnection(String user, String password) throws SQLException {
    Connection c = getConnection(user, password);
    // A missing physical connection becomes a SQLException instead of a pooled wrapper around
    // null.
    if (c == null) {
      throw ConnectionUtils.createException("Invalid physical connection.");
    }
    return new SharePointPooledConnection(c);
  }

}

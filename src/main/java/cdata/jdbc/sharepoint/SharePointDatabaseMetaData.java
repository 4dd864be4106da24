package cdata.jdbc.sharepoint;

import RenvaNo.ConnectionImpl;
import RenvaNo.DatabaseMetaDataBase;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Minimal implementation of java.sql.DatabaseMetaData for the SharePoint Processor.
 *
 */
public class SharePointDatabaseMetaData extends DatabaseMetaDataBase implements DatabaseMetaData {

  /**
   * Creates a Metadata object using the ConnectionImpl
   * @param conn ConnectionImpl to use for generating Metadata
   */
  public SharePointDatabaseMetaData(ConnectionImpl conn) {
    super(conn);
  }

  /**
   * Get the driver name.
   * @return Driver name
   */
  public String getDriverName() throws SQLException {
    return "Acme JDBC Driver for Microsoft SharePoint 2026";
  }

  /**
   * Get the product name.
   * @return Product Name: Microsoft SharePoint
   */
  public String getDatabaseProductName() throws SQLException {
    return "Microsoft SharePoint";
  }

  /**
   * Get the product version.
   * @return The version of the product
   */
  public String getDatabaseProductVersion() throws SQLException {
    // This product version matches the driver version string below without its last part.
    return "26.0.9655";
  }

  /**
   * Get the driver major version.
   * @return Driver major version
   */
  public int getDriverMajorVersion() {
    // The major and minor values must agree with getDriverVersion(): 26 and 0 from "26.0.9655.0".
    return 26;
  }

  /**
   * Get the driver minor version.
   * @return Driver minor version
   */
  public int getDriverMinorVersion() {
    return 0;
  }

  /**
   * Get the driver version.
   * @return Driver version
   */
  public String getDriverVersion() throws SQLException {
    return "26.0.9655.0";
  }
}

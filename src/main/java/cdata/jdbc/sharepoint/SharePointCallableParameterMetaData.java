package cdata.jdbc.sharepoint;

import RenvaNo.CallableDescriptor;
import RenvaNo.CallableParameterMetaDataBase;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Stored procedure parameter meta data for the SharePoint Processor.
 */
public class SharePointCallableParameterMetaData extends CallableParameterMetaDataBase implements ParameterMetaData {

  /**
   * Constructor
   * @param cd Processor Callable stored procedure descriptor
   * @throws SQLException
   */
  public SharePointCallableParameterMetaData(CallableDescriptor cd) throws SQLException {
    // All parameter metadata comes from the base class, built from the given descriptor; nothing
    // is overridden here.
    super(cd);
  }

}

package cdata.jdbc.sharepoint;

import RenvaNo.CallableStatementBase;
import RenvaNo.ConnectionImpl;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * Basic CallableStatementBase implementation for the SharePoint Processor.
 */
public class SharePointCallableStatement extends CallableStatementBase implements CallableStatement {

  /**
   * Constructor
   * @param sql Stored procedure query string
   * @param c Connection implementation to pass to CallableStatementBase
   * @param rsType result set type
   * @param concurrency result set concurrency
   * @param holdability result set holdability
   * @throws SQLException
   */
  public SharePointCallableStatement(String sql, ConnectionImpl c, int rsType, int concurrency, int holdability) throws SQLException {
    // Only passes the arguments through. Result set type, concurrency and holdability are handled
    // entirely by CallableStatementBase.
    super(sql, c, rsType, concurrency, holdability);
  }

}

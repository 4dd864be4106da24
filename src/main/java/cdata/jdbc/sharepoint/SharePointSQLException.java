package cdata.jdbc.sharepoint;

import RenvaNo.ChainedException;
import RenvaNo.ErrorDetail;
import RenvaNo.ErrorInfo;
import RenvaNo.ErrorWriter;
import RenvaNo.SqlError;

import java.sql.SQLException;

/**
 * <p>The SQLException the driver throws: the driver's chained error (unwrap()) and its entries.</p>
 */
public class SharePointSQLException extends SQLException implements IDriverSQLException {

  private final ChainedException error;

  public SharePointSQLException(ChainedException error) {
    super(error.getMessage(), ErrorInfo.sqlStateOf(error), error.getErrorCode(), error);
    this.error = error;
  }

  /**
   * True when an entry comes from the given source: its category (CORE, SQL, ...) or the server's error source.
   */
  public boolean containsErrorSource(String s) {
    if (fromServer(s) != null)
      return true;
    for (SqlError entry : error.iterateEntries())
      if (entry.getCategory().name().equalsIgnoreCase(s))
        return true;
    return false;
  }

  /**
   * The error code given by that source (the server's code, or the latest entry's of that category); 0 when there is none.
   */
  public int getErrorCodeFromSource(String s) {
    if (fromServer(s) != null)
      return fromServer(s).code;
    for (SqlError entry : error.iterateEntries())
      if (entry.getCategory().name().equalsIgnoreCase(s))
        return entry.getErrorCode();
    return 0;
  }

  private ErrorDetail.ServerDetail fromServer(String source) {
    ErrorDetail detail = error.getErrorInfo();
    return detail instanceof ErrorDetail.ServerDetail && source != null && source.equalsIgnoreCase(((ErrorDetail.ServerDetail) detail).source) ? (ErrorDetail.ServerDetail) detail : null;
  }

  public boolean containsErrorCode(int i) {
    for (SqlError entry : error.iterateEntries())
      if (entry.getErrorCode() == i)
        return true;
    return false;
  }

  public String findErrorProperty(String s) {
    return error.findDetail(s);
  }

  public String formatErrorRecords() {
    return error.formatStack(false);
  }

  /**
   * Writes the error's text and entries to an ErrorWriter.
   */
  public void visit(Object o) throws Exception {
    error.writeTo((ErrorWriter) o);
  }

  public ChainedException unwrap() {
    return error;
  }

}

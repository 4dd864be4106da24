/*
 * Declares the checks a driver exception offers over its error sources, codes and properties, plus
 * formatting, visiting and unwrapping.
 */
package cdata.jdbc.sharepoint;

import RenvaNo.ChainedException;

/**
 * <p>Represents a JDBC Driver Exception</p>
 */
public interface IDriverSQLException {
	
  boolean containsErrorSource(String s);

  int getErrorCodeFromSource(String s);

  boolean containsErrorCode(int i);

  String findErrorProperty(String s);

  String formatErrorRecords();

  void visit(Object o) throws Exception;

  ChainedException unwrap();

}

package cdata.jdbc.sharepoint;

import RenvaNo.ConnectionUtils;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * DataSourceObjectFactory for the SharePoint Processor.
 */
public class SharePointDataSourceObjectFactory implements ObjectFactory {

  public static final String DATA_SOURCE = SharePointDataSource.class.getName();
  public static final String POOLED_DATA_SOURCE = SharePointConnectionPoolDataSource.class.getName();

  /**
   * Generates one of the following based upon the type of the input:
   *   DATA_SOURCE    ==> SharePointDataSource
   *   POOLED_DATA_SOURCE  ==> SharePointConnectionPoolDataSource
   * @param obj Reference object containing the source name and the connection string for the underlying DataSource
   * @param name unused
   * @param ctx unused
   * @param env unused
   */
  public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable env) throws Exception {
    //if obj is a DataSource reference, create a corresponding data source
    Reference ref = (Reference)obj;
    // obj must be a Reference, or the cast above throws ClassCastException. It must also carry a
    // "class" and a non-empty "_url", and non-String contents fail the casts below.
    RefAddr cref = ref.get("class");
    if (null == cref || null == cref.getContent())
      throw ConnectionUtils.createException("Invalid class name of the DataSource Reference.");
    RefAddr uref = ref.get("_url");
    if (null == uref || null == uref.getContent() ||
        ((String)uref.getContent()).length() == 0)
      throw ConnectionUtils.createException("Invalid url connection string of DataSource Reference.");
    String className = (String)cref.getContent();
    // Only an exact class-name match is accepted, so subclasses and other names are rejected.
    if (DATA_SOURCE.equals(className)) {
      return new SharePointDataSource((String)uref.getContent()); 
    }
    else if (POOLED_DATA_SOURCE.equals(className)) {
      return new SharePointConnectionPoolDataSource((String)uref.getContent());
    }
    throw ConnectionUtils.createException("Invalid SharePointDataSource Reference.");
  }

}

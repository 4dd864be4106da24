package cdata.jdbc.sharepoint;

import RenvaNo.ClientConnection;
import RenvaNo.ConnectionDelegate;
import RenvaNo.ConnectionImpl;
import RenvaNo.ConnectionManager;
import RenvaNo.ConnectionProperties;
import RenvaNo.ConnectionUtils;
import RenvaNo.ErrorTranslator;
import RenvaNo.FunctionRegistry;
import RenvaNo.Messages;
import RenvaNo.ResourceScope;
import RenvaNo.SchemaDefinition;
import RenvaNo.SchemaDefinitionAdapter;
import RenvaNo.SchemaObjectAdapter;
import RenvaNo.CompiledExpression;
import RenvaNo.StringUtils;

import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * <p>Custom Connection class.  Inherits from ConnectionDelegate.</p>
 */
public class SharePointConnection extends ConnectionDelegate implements PrivilegedExceptionAction<Boolean>, Connection {

  private ClientConnection clientConnection;

  public SharePointConnection(ClientConnection clientConnection) {
    super(new ConnectionProperties(clientConnection));
    this.clientConnection = clientConnection;
  }

  /**
   * Tests connection.
   */
  public void testConnection() throws Exception {
    // The scope closes before the error is translated, and any failure reaches the caller as
    // SQLException.
    try (ResourceScope scope = ResourceScope.open()) {
      this.clientConnection.testConnection();
    }
    catch (Exception e) {
      throw ConnectionUtils.toSQLException(e);
    }
  }

  /**
   * Sets the Schema Definition used by this Connection.
   * @param schemaDefinition a custom schema definition.
   */
  public void setSchemaDefinition(ISchemaDefinition schemaDefinition) {
    // Null clears the definition instead of wrapping null in an adapter.
    if (schemaDefinition == null) {
      this.clientConnection.setSchemaDefinition((SchemaDefinition) null);
      return;
    }
    this.clientConnection.setSchemaDefinition(new SchemaDefinitionAdapter(schemaDefinition));
  }

  /**
   * Obtains a Kerberos token for the configured SPN and stores it in the connection properties.
   */
  @Override
  public Boolean run() throws Exception {
    try (ResourceScope scope = ResourceScope.open()) {
      ConnectionImpl impl = (ConnectionImpl)getImpl();
      ClientConnection cc = impl.getClientConnection();
      try {
        String kerberosSPN = StringUtils.valueOrDefault(cc.getProperty("kerberosspn"), "");
        // The service name is "HTTP@" plus the configured SPN in host-based form. The name and the
        // context use the same mechanism OID.
        GSSName serverName = GSSManager.getInstance().createName("HTTP@" + kerberosSPN, GSSName.NT_HOSTBASED_SERVICE, new Oid("1.3.6.1.5.5.2"));
        GSSContext m_secContext = GSSManager.getInstance().createContext(serverName, new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
        m_secContext.requestMutualAuth(true);
        m_secContext.requestConf(true);
        m_secContext.requestInteg(true);
        m_secContext.requestReplayDet(true);
        m_secContext.requestSequenceDet(true);
         
        // An empty input token produces the first token of the exchange. Only that token is
        // stored; the context itself is not kept.
        byte[] tokenArr = m_secContext.initSecContext(new byte[0], 0, 0);
        cc.setProperty("kerberostoken", StringUtils.encodeBytes(tokenArr));
        if (cc.getLogger() != null)
          cc.getLogger().log(3, Messages.SECURITY, "Successfully obtained Kerberos Token. KerberosSPN={0}", kerberosSPN);
        return true;
      }
      catch (Exception e) {
        // The error is logged and then rethrown, so the caller still sees the failure.
        if (cc.getLogger() != null)
          cc.getLogger().logError(3, Messages.SECURITY, e);
        throw e;
      }
    }
  }

  /**
   * Sets a connection property.
   */
  public void setConnectionProperty(String name, Object value) {
    ClientConnection cc = ((ConnectionImpl)getImpl()).getClientConnection();
    // The property is set before the reset so that anything reloaded afterwards uses the new
    // value.
    cc.setProperty(name, value);
    cc.resetSchema(); // the lists, columns, provider and metadata read with the old value go
  }

  /**
   * <p>Sets the Schema Definition used by this Connection.</p>
   * @param schemaDefinition a custom schema definition.
   */
  public void setSchemaDefinition(Object schemaDefinition) {
    // A literal null argument resolves to the more specific ISchemaDefinition overload. Both
    // overloads clear the definition on null.
    ClientConnection clientConnection = ((ConnectionImpl) getImpl()).getClientConnection();
    if (schemaDefinition == null) {
      clientConnection.setSchemaDefinition((SchemaDefinition) null);
      return;
    }
    clientConnection.setSchemaDefinition(new SchemaObjectAdapter(schemaDefinition));
  }

  /**
   * <p>Registers a custom function that can be used in Custom Queries.</p>
   * @param functionDefinition a Custom Function Definition.
   */
  public static void registerFunction(CompiledExpression functionDefinition) throws SQLException {
    try
    {
      FunctionRegistry.register(functionDefinition);
    }
    catch (Exception e)
    {
      // Registry errors are translated first and then wrapped as SQLException.
      throw ConnectionUtils.createException(ErrorTranslator.translate(e));
    }
  }

  /**
   * <p>Clears the connection pool for the given ConnectionImpl.</p>
   * @param connection the connection whose pool so be cleared.
   */
  public static void clearPool(ConnectionImpl connection) throws SQLException {
    try
    {
      // A null connection, or one without a client connection, is a no-op.
      if (connection == null)
      {
        return;
      }
      if (connection.getClientConnection() != null)
      {
        ConnectionManager.getInstance().clearPool(connection.getClientConnection().getPoolKey());
      }
    }
    catch (Exception e)
    {
      throw ConnectionUtils.toSQLException(e);
    }
  }

  /**
   * <p>Clears the connection pool for the given Connection.</p>
   * @param connection the connection whose pool so be cleared.
   */
  public static void clearPool(Connection connection) throws SQLException {
    clearPool(ConnectionUtils.unwrapConnection(connection));
  }

  /**
   * <p>Clears all connection pools.</p>
   */
  public static void clearAllPools() throws SQLException {
    try
    {
      ConnectionManager.getInstance().clearAllPools();
    }
    catch (Exception e)
    {
      throw ConnectionUtils.toSQLException(e);
    }
  }

}

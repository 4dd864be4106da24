package cdata.jdbc.sharepoint;

import RenvaNo.ConnectionUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A physical connection for a pool manager: getConnection hands out a handle whose close returns the physical connection
 * to the manager (connectionClosed) instead of closing it.
 */
public class SharePointPooledConnection implements PooledConnection {

  private final Connection physical;
  private final Vector<ConnectionEventListener> listeners = new Vector<ConnectionEventListener>();
  private Handle handle;

  public SharePointPooledConnection(Connection physical) {
    this.physical = physical;
  }

  /**
   * A new handle; the previous one, if still open, stops working.
   */
  public Connection getConnection() throws SQLException {
    if (physical.isClosed())
      throw ConnectionUtils.createException("The pooled connection is closed.");
    if (handle != null)
      handle.closed = true;
    handle = new Handle();
    return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, handle);
  }

  public void close() throws SQLException {
    if (handle != null)
      handle.closed = true;
    physical.close();
  }

  public void addConnectionEventListener(ConnectionEventListener listener) {
    listeners.add(listener);
  }

  public void removeConnectionEventListener(ConnectionEventListener listener) {
    listeners.remove(listener);
  }

  // statements are not pooled: there are no statement events
  public void addStatementEventListener(StatementEventListener listener) {
  }

  public void removeStatementEventListener(StatementEventListener listener) {
  }

  private class Handle implements InvocationHandler {
    volatile boolean closed;

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      switch (method.getName()) {
        case "equals": return proxy == args[0];
        case "hashCode": return System.identityHashCode(proxy);
        case "toString": return "Handle of " + physical;
        case "isClosed": return closed || physical.isClosed();
        case "close":
          if (!closed) {
            closed = true;
            for (ConnectionEventListener listener : new Vector<ConnectionEventListener>(listeners))
              listener.connectionClosed(new ConnectionEvent(SharePointPooledConnection.this));
          }
          return null;
      }
      if (closed)
        throw ConnectionUtils.createException("The connection has been closed.");
      Object result = call(physical, method, args);
      if (result instanceof Statement || result instanceof DatabaseMetaData)
        return owned(this, proxy, "getConnection", method.getReturnType(), result);
      return result;
    }
  }

  private static Object call(Object target, Method method, Object[] args) throws Throwable {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  // a statement or metadata of the handle, whose getConnection gives the handle (not the physical connection), or a result set
  // of such a statement, whose getStatement gives that statement; equal to itself only, closed with the handle
  private static Object owned(Handle handle, Object owner, String getter, Class<?> type, Object target) {
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
      if (method.getName().equals(getter) && method.getParameterCount() == 0)
        return owner;
      switch (method.getName()) {
        case "equals": return proxy == args[0];
        case "hashCode": return System.identityHashCode(proxy);
        case "isClosed": if (handle.closed) return true; break;
        case "close": break;
        default:
          if (handle.closed)
            throw ConnectionUtils.createException("The connection has been closed.");
      }
      Object result = call(target, method, args);
      return result instanceof ResultSet && target instanceof Statement ? owned(handle, proxy, "getStatement", ResultSet.class, result) : result;
    });
  }

}

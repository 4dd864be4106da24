package cdata.jdbc.sharepoint;

import static org.junit.Assert.*;

import RenvaNo.ClientConnection;
import RenvaNo.ConnectionState;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import org.junit.Test;

public class DriverTest {

  private static ClientConnection client(Connection c) throws SQLException {
    return c.unwrap(ClientConnection.class);
  }

  @Test
  public void driverManagerFindsTheDriverForSharePointUrlsOnly() throws Exception {
    assertTrue(DriverManager.getDriver("jdbc:sharepoint:") instanceof SharePointDriver);
    assertNull(new SharePointDriver().connect("jdbc:mysql://host/db", new Properties()));
    try (Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=http://host/site")) {
      assertEquals("Acme JDBC Driver for Microsoft SharePoint 2026", c.getMetaData().getDriverName());
      assertEquals("26.0.9655.0", c.getMetaData().getDriverVersion());
    }
  }

  @Test
  public void propertiesComeFromUrlThenInfoOverDefaults() throws Exception {
    Properties info = new Properties();
    info.setProperty("user", "alice");
    info.setProperty("Timeout", "5");
    try (Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=http://host/site;User=bob;Password=\"a;b\"", info)) {
      ClientConnection cc = client(c);
      assertEquals("alice", cc.getProperty("User"));
      assertEquals("a;b", cc.getProperty("Password"));
      assertEquals("http://host/site", cc.getUrl());
      assertEquals("REST", cc.getProperty("Schema"));
      assertEquals("SharePoint Online", cc.getProperty("SharePointEdition"));
      assertEquals(5000, c.getNetworkTimeout());
      assertFalse(c.isReadOnly());
      ((SharePointConnection) c).setConnectionProperty("ReadOnly", "true");
      assertTrue(c.isReadOnly());
    }
  }

  @Test
  public void poolingHandsAClosedConnectionsClientConnectionOutAgain() throws Exception {
    String url = "jdbc:sharepoint:URL=http://host/pool;User=u;UseConnectionPooling=true";
    Connection c1 = DriverManager.getConnection(url);
    ClientConnection cc1 = client(c1);
    c1.close();
    assertNotSame(cc1, client(DriverManager.getConnection(url + ";Password=other"))); // another password: another pool
    Connection c2 = DriverManager.getConnection(url);
    assertSame(cc1, client(c2));
    Connection c3 = DriverManager.getConnection(url);
    assertNotSame(cc1, client(c3));
    c2.close();
    assertNotSame(cc1, client(DriverManager.getConnection(url.replace("User=u", "User=v"))));
    SharePointConnection.clearAllPools();
    assertEquals(ConnectionState.CLOSED, cc1.getState());
    assertNotSame(cc1, client(DriverManager.getConnection(url)));
    c3.close();
    assertEquals(ConnectionState.CLOSED, client(c3).getState());

    Connection unpooled = DriverManager.getConnection("jdbc:sharepoint:URL=http://host/pool;User=u");
    unpooled.close();
    assertEquals(ConnectionState.CLOSED, client(unpooled).getState());

    String one = "jdbc:sharepoint:URL=http://host/one;UseConnectionPooling=true;PoolMaxSize=1;PoolWaitTime=0";
    try (Connection only = DriverManager.getConnection(one)) {
      DriverManager.getConnection(one);
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("PoolMaxSize is 1"));
    }
  }

  @Test
  public void malformedConnectionStringFailsWithTheDriversSQLException() {
    try {
      DriverManager.getConnection("jdbc:sharepoint:URL='http://host/site;User=bob");
      fail();
    } catch (SQLException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid connection string syntax at index"));
      assertTrue(((IDriverSQLException) e).containsErrorSource("CORE"));
      assertEquals(e.getMessage(), ((IDriverSQLException) e).unwrap().getMessage());
    }
  }

  @Test
  public void dataSourcesFromJndiAndThePoolGiveConnections() throws Exception {
    Reference ref = new SharePointDataSource("jdbc:sharepoint:URL=http://host/ds;User=bob").getReference();
    DataSource ds = (DataSource) new SharePointDataSourceObjectFactory().getObjectInstance(ref, null, null, null);
    try (Connection c = ds.getConnection(null, "pw")) {
      assertEquals("bob", client(c).getProperty("User"));
      assertEquals("pw", client(c).getProperty("Password"));
    }

    PooledConnection pooled = new SharePointConnectionPoolDataSource("URL=http://host/ds").getPooledConnection("bob", "pw");
    AtomicInteger closedEvents = new AtomicInteger();
    pooled.addConnectionEventListener(new ConnectionEventListener() {
      public void connectionClosed(ConnectionEvent event) { closedEvents.incrementAndGet(); }
      public void connectionErrorOccurred(ConnectionEvent event) { }
    });
    Connection handle = pooled.getConnection();
    ClientConnection physical = client(handle);
    handle.close();
    assertEquals(1, closedEvents.get());
    assertTrue(handle.isClosed());
    Connection again = pooled.getConnection();
    assertSame(physical, client(again));
    pooled.close();
    assertTrue(again.isClosed());
  }

  @Test
  public void aSchemaObjectOfAnyClassIsReadByItsMethods() throws Exception {
    class Scripts {
      public String getDefinition(String name) { return "<api:script name='" + name + "'/>"; }
      public String[] getDefinitionNames() { return new String[] { "Tasks.rsd" }; }
    }
    try (Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=http://host/site")) {
      ((SharePointConnection) c).setSchemaDefinition((Object) new Scripts());
      assertArrayEquals(new String[] { "Tasks.rsd" }, client(c).getSchemaDefinition().getDefinitionNames());
      assertEquals("<api:script name='Tasks.rsd'/>", client(c).getSchemaDefinition().getDefinition("Tasks.rsd"));
    }
  }
}

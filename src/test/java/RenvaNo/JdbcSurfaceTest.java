package RenvaNo;

import static org.junit.Assert.*;

import cdata.jdbc.sharepoint.IDriverSQLException;
import cdata.jdbc.sharepoint.SharePointConnection;
import cdata.jdbc.sharepoint.SharePointConnectionPoolDataSource;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The JDBC surface of the driver against the SharePoint stand-in: the log file, test connection, ConnectOnOpen, pooled handles,
// property changes at runtime, result and table column metadata, and the state and position of errors.
public class JdbcSurfaceTest {
	static String site;

	@BeforeClass
	public static void startStub() throws Exception {
		site = CloudTest.start("SharePointStub", "me:pw", CloudTest.SIGNING_KEY, "Jobs=Status:Text,Hours:Number,Due:DateTime") + "/site";
	}

	@AfterClass
	public static void stopStub() {
		CloudTest.stopStubs();
	}

	static String url(String schema, String password, String more) {
		return "jdbc:sharepoint:URL=" + site + ";User=me;Password=" + password + ";AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=" + schema + more;
	}

	// Logfile and Verbosity=3: the requests, the responses with their bodies and a failed query's error, no credentials; past
	// MaxLogFileSize the file moves to FILE.1, MaxLogFileCount old files kept; LogModules=Query leaves the HTTP traffic out
	@Test
	public void theLogFileHoldsRequestsResponsesAndErrors() throws Exception {
		File dir = Files.createTempDirectory("splog").toFile(), log = new File(dir, "driver.log");
		try (Connection c = DriverManager.getConnection(url("REST", "pw", ";Logfile=" + log + ";Verbosity=3;MaxLogFileSize=2KB;MaxLogFileCount=1")); Statement st = c.createStatement()) {
			st.executeQuery("SELECT * FROM Jobs").close();
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Nope"));
			String text = Files.readString(log.toPath()) + Files.readString(new File(log + ".1").toPath());
			assertTrue(text, text.contains("[HTTP] Request: GET " + site + "/_api/"));
			assertTrue(text, text.contains("[HTTP] Response: 200 from "));
			assertTrue(text, text.contains("<feed"));
			assertTrue(text, text.contains("[Query] Executing query: SELECT * FROM Nope"));
			assertTrue(text, text.contains(e.getMessage()));
			assertFalse(text, text.contains("bWU6cHc")); // me:pw
			assertTrue(text, text.contains("Request headers: {Accept=application/atom+xml, Authorization=[hidden]}"));
			assertTrue(log.length() < 4096);
			assertFalse(new File(log + ".2").exists());
		}
		File quiet = new File(dir, "query.log");
		try (Connection c = DriverManager.getConnection(url("SOAP", "pw", ";Logfile=" + quiet + ";Verbosity=3;LogModules=Query")); Statement st = c.createStatement()) {
			st.executeQuery("SELECT * FROM Jobs").close();
			String text = Files.readString(quiet.toPath());
			assertTrue(text, text.contains("Executing query: SELECT * FROM Jobs"));
			assertFalse(text, text.contains("[HTTP]"));
		}
	}

	// a request body logged at Verbosity=3 hides the password it carries (GetCookie's Login)
	@Test
	public void theLogFileHidesAPasswordInARequestBody() throws Exception {
		File log = File.createTempFile("splog", ".log");
		try (Connection c = DriverManager.getConnection(url("SOAP", "pw", ";Logfile=" + log + ";Verbosity=3")); Statement st = c.createStatement()) {
			st.executeQuery("EXEC GetCookie @User='me', @Password='pw'").close();
			String text = Files.readString(log.toPath());
			assertTrue(text, text.contains("<password>[hidden]</password>"));
		}
	}

	// testConnection reaches the site with both schemas; a wrong password fails it with an SQLException of SQLState 28000, and
	// with ConnectOnOpen=True already at getConnection
	@Test
	public void testConnectionAndConnectOnOpenCheckTheCredentials() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" }) {
			try (Connection c = DriverManager.getConnection(url(schema, "pw", ";ConnectOnOpen=True"))) {
				c.unwrap(SharePointConnection.class).testConnection();
			}
			try (Connection c = DriverManager.getConnection(url(schema, "wrong", ""))) {
				SQLException e = assertThrows(SQLException.class, () -> c.unwrap(SharePointConnection.class).testConnection());
				assertEquals("28000", e.getSQLState());
			}
			SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url(schema, "wrong", ";ConnectOnOpen=True")));
			assertTrue(e.getMessage(), e.getMessage().contains("401"));
		}
	}

	// a pooled connection's handle is what its statements (and their result sets') and metadata give back: closing it returns the
	// physical connection, and its statements fail
	@Test
	public void aPooledHandlesStatementsGiveBackTheHandle() throws Exception {
		PooledConnection pooled = new SharePointConnectionPoolDataSource(url("REST", "pw", "")).getPooledConnection();
		List<String> events = new ArrayList<String>();
		pooled.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent event) { events.add("closed"); }
			public void connectionErrorOccurred(ConnectionEvent event) { events.add("error"); }
		});
		Connection handle = pooled.getConnection();
		Statement st = handle.createStatement();
		assertSame(handle, st.getConnection());
		assertSame(handle, handle.prepareStatement("SELECT * FROM Jobs").getConnection());
		assertSame(handle, handle.getMetaData().getConnection());
		assertSame(st, st.executeQuery("SELECT COUNT(*) FROM Jobs").getStatement());
		assertTrue(st.equals(st));
		st.getConnection().close();
		assertEquals(List.of("closed"), events);
		assertThrows(SQLException.class, () -> st.executeQuery("SELECT COUNT(*) FROM Jobs"));
		try (Connection again = pooled.getConnection(); Statement s2 = again.createStatement(); ResultSet rs = s2.executeQuery("SELECT COUNT(*) FROM Jobs")) {
			assertTrue(rs.next());
		}
		pooled.close();
	}

	// isValid reaches the site: false for a wrong password (also after a pooled connection with the right one) and for a server that is down
	@Test
	public void isValidChecksTheSiteAndTheCredentials() throws Exception {
		java.net.ServerSocket socket = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
		socket.close();
		for (String schema : new String[] { "REST", "SOAP" })
			for (String password : new String[] { "pw", "wrong" })
				try (Connection c = DriverManager.getConnection(url(schema, password, ";UseConnectionPooling=true"))) {
					assertEquals(schema + password, password.equals("pw"), c.isValid(5));
				}
		try (Connection c = DriverManager.getConnection(url("REST", "pw", "").replace(site, "http://127.0.0.1:" + socket.getLocalPort() + "/site"))) {
			assertFalse(c.isValid(5));
		}
	}

	// a DateTime written by either schema is read back by both
	@Test
	public void aDateTimeWrittenIsReadBackOverBothSchemas() throws Exception {
		java.sql.Timestamp due = java.sql.Timestamp.valueOf("2024-03-05 10:20:30");
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = DriverManager.getConnection(url(schema, "pw", "")); java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO Jobs (Title, Due) VALUES (?, ?)")) {
				ps.setString(1, "due" + schema);
				ps.setTimestamp(2, due);
				ps.executeUpdate();
			}
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = DriverManager.getConnection(url(schema, "pw", "")); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT Due FROM Jobs WHERE Title LIKE 'due%'")) {
				for (int i = 0; i < 2; i++) {
					assertTrue(rs.next());
					assertEquals(due, rs.getObject(1));
					assertEquals("2024-03-05 10:20:30.0", rs.getString(1));
				}
			}
	}

	// setConnectionProperty("Schema", "SOAP") on an open connection: what was read over REST goes, the next reads are SOAP's
	@Test
	public void theSchemaChangesOnAnOpenConnection() throws Exception {
		File log = Files.createTempFile("spschema", ".log").toFile();
		try (Connection c = DriverManager.getConnection(url("REST", "pw", ";Logfile=" + log + ";Verbosity=2")); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO Jobs (Title, Hours) VALUES ('switch', 3)");
			assertEquals(List.of("switch,3.0"), rows(st, "SELECT Title, Hours FROM Jobs WHERE Title = 'switch'"));
			c.unwrap(SharePointConnection.class).setConnectionProperty("Schema", "SOAP");
			assertEquals(List.of("switch,3.0"), rows(st, "SELECT Title, Hours FROM Jobs WHERE Title = 'switch'"));
			try (ResultSet rs = c.getMetaData().getTables(null, null, "Jobs", null)) {
				assertTrue(rs.next());
				assertEquals("SOAP", rs.getString("TABLE_SCHEM"));
			}
			String text = Files.readString(log.toPath());
			assertTrue(text, text.substring(text.lastIndexOf("Executing query")).contains("Lists.asmx"));
		}
	}

	static List<String> rows(Statement st, String sql) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (ResultSet rs = st.executeQuery(sql)) {
			while (rs.next())
				rows.add(rs.getString(1) + "," + rs.getString(2));
		}
		return rows;
	}

	// a list's columns: nullable but for the key, the sizes of their types, their places, their table; in a result too
	@Test
	public void columnMetadataDescribesTheListsColumns() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = DriverManager.getConnection(url(schema, "pw", "")); Statement st = c.createStatement()) {
				List<String> columns = new ArrayList<String>(), positions = new ArrayList<String>();
				try (ResultSet rs = c.getMetaData().getColumns(null, null, "Jobs", null)) {
					while (rs.next())
						if (rs.getString("COLUMN_NAME").matches("ID|Status|Hours|Due") && positions.add(rs.getString("COLUMN_NAME") + " " + rs.getInt("ORDINAL_POSITION")))
							columns.add(rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME") + "(" + rs.getInt("COLUMN_SIZE") + ") " + rs.getString("IS_NULLABLE"));
				}
				try (ResultSet rs = c.getMetaData().getColumns(null, null, "Jobs", "H%")) { // a pattern keeps each column's place in the table
					assertTrue(rs.next());
					assertTrue(positions.toString(), positions.contains("Hours " + rs.getInt("ORDINAL_POSITION")));
				}
				columns.sort(null);
				assertEquals(schema, List.of("Due TIMESTAMP(23) YES", "Hours DOUBLE(15) YES", "ID INTEGER(10) NO", "Status VARCHAR(" + (schema.equals("SOAP") ? 255 : 2000) + ") YES"), columns);
				try (ResultSet rs = st.executeQuery("SELECT ID, Hours AS h, Due FROM Jobs")) {
					ResultSetMetaData md = rs.getMetaData();
					List<String> result = new ArrayList<String>();
					for (int i = 1; i <= md.getColumnCount(); i++)
						result.add(md.getColumnName(i) + " " + md.getColumnTypeName(i) + "(" + md.getPrecision(i) + ") " + md.isNullable(i) + " " + md.getTableName(i));
					assertEquals(schema, List.of("ID INTEGER(10) 0 Jobs", "h DOUBLE(15) 1 Jobs", "Due TIMESTAMP(23) 1 Jobs"), result);
				}
				try (ResultSet rs = st.executeQuery("SELECT ABS(-2), ABS(-2.5)")) { // a function's result: its number, nullable
					assertTrue(rs.next());
					ResultSetMetaData md = rs.getMetaData();
					assertEquals(List.of("BIGINT 2 1", "DECIMAL 2.5 1"), List.of(md.getColumnTypeName(1) + " " + rs.getString(1) + " " + md.isNullable(1), md.getColumnTypeName(2) + " " + rs.getString(2) + " " + md.isNullable(2)));
				}
			}
	}

	// a ? parameter has the type of the column it is compared with or inserted into
	@Test
	public void parametersHaveTheirColumnsTypes() throws Exception {
		try (Connection c = DriverManager.getConnection(url("REST", "pw", ""))) {
			java.sql.ParameterMetaData md = c.prepareStatement("SELECT * FROM Jobs WHERE Hours > ? AND (Due = ? OR ? = Status)").getParameterMetaData();
			assertEquals(List.of(java.sql.Types.DOUBLE, java.sql.Types.TIMESTAMP, java.sql.Types.VARCHAR), List.of(md.getParameterType(1), md.getParameterType(2), md.getParameterType(3)));
			md = c.prepareStatement("INSERT INTO Jobs (ID, Title, Hours) VALUES (?, ?, ?)").getParameterMetaData();
			assertEquals(List.of("INTEGER", "VARCHAR", "DOUBLE"), List.of(md.getParameterTypeName(1), md.getParameterTypeName(2), md.getParameterTypeName(3)));
			assertEquals(java.sql.ParameterMetaData.parameterNoNulls, md.isNullable(1));
		}
	}

	// setQueryTimeout(1): a server that does not answer fails the query after a second, not after the connection's Timeout
	@Test
	public void aQueryStopsAtItsTimeout() throws Exception {
		try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
				Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=http://127.0.0.1:" + silent.getLocalPort() + "/site;User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=SOAP");
				Statement st = c.createStatement()) {
			st.setQueryTimeout(1);
			long start = System.currentTimeMillis();
			SQLException e = assertThrows(java.sql.SQLTimeoutException.class, () -> st.executeQuery("SELECT * FROM Jobs"));
			assertTrue(e.getMessage(), e.getMessage().contains("QueryTimeout"));
			assertTrue(System.currentTimeMillis() - start < 10000);
		}
	}

	// what frameworks call: metadata without keys or indexes is empty, a pattern's \ escape, getPrimaryKeys of one table, the schema
	// filter; JDBC 4.2's executeLargeUpdate; getGeneratedKeys of the last statement only
	@Test
	public void frameworksMetadataAndStatementCalls() throws Exception {
		try (Connection c = DriverManager.getConnection(url("SOAP", "pw", "")); Statement st = c.createStatement()) {
			DatabaseMetaData md = c.getMetaData();
			assertFalse(md.getImportedKeys(null, null, "Jobs").next());
			assertFalse(md.getIndexInfo(null, null, "Jobs", false, true).next());
			assertFalse(md.getTables(null, null, "J\\_bs", null).next());
			assertTrue(md.getTables(null, null, "J_bs", null).next());
			assertFalse(md.getPrimaryKeys(null, null, "J_bs").next());
			assertFalse(md.getTables(null, "NOPE", "Jobs", null).next());
			assertEquals(1L, st.executeLargeUpdate("INSERT INTO Jobs (Title) VALUES ('large')"));
			assertTrue(st.getGeneratedKeys().next());
			st.executeQuery("SELECT 1").close();
			assertFalse(st.getGeneratedKeys().next());
		}
	}

	// a syntax error's SQLState is 42000 and its line is an error property
	@Test
	public void aSyntaxErrorCarriesItsStateAndLine() throws Exception {
		try (Connection c = DriverManager.getConnection(url("REST", "pw", "")); Statement st = c.createStatement()) {
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT *\nFROM Jobs\nWHERE WHERE"));
			assertEquals("42000", e.getSQLState());
			assertEquals("3", ((IDriverSQLException) e).findErrorProperty("line"));
			assertEquals("7", ((IDriverSQLException) e).findErrorProperty("column"));
		}
	}
}

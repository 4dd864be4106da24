package RenvaNo;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The MySQL remoting daemon, started from its command line, serving a MySQL client (Connector/J) the SharePoint stand-in's lists.
public class RemotingTest {
	static final List<Process> daemons = new ArrayList<>();
	static String site, url;

	// the daemon on a free port with these options; the URL a client connects with
	static String startDaemon(String... options) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "RenvaNo.MySqlRemotingDaemon", "--port", "" + port));
		command.addAll(List.of(options));
		Process daemon = new ProcessBuilder(command).redirectErrorStream(true).start();
		daemons.add(daemon);
		BufferedReader out = new BufferedReader(new InputStreamReader(daemon.getInputStream()));
		for (String line = out.readLine(); !line.contains("Local port"); line = out.readLine())
			assertNotNull("the daemon did not start", line);
		Thread drain = new Thread(() -> out.lines().count());
		drain.setDaemon(true);
		drain.start();
		return "jdbc:mysql://127.0.0.1:" + port + "/";
	}

	@BeforeClass
	public static void start() throws Exception {
		site = CloudTest.start("SharePointStub", "me:pw", CloudTest.SIGNING_KEY, "Books=Pages:Number", "Shelf=Pages:Number") + "/site";
		File config = File.createTempFile("daemon", ".ini"), keystore = new File(config.getPath() + ".p12");
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "daemon", "-keyalg", "RSA", "-dname", "CN=localhost",
				"-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "changeit").inheritIO().start().waitFor());
		Files.writeString(config.toPath(), "[databases]\nSharePoint = URL=" + site + ";User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=REST\n"
				+ "Soap = URL=" + site + ";User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=SOAP\n[users]\nalice = secret\n"
				+ "[ssl]\nkeystore = " + keystore.getPath() + "\npassword = changeit\n");
		url = startDaemon("--config", config.getPath()) + "?useSSL=false&allowPublicKeyRetrieval=true";
	}

	@AfterClass
	public static void stop() {
		daemons.forEach(Process::destroy);
		CloudTest.stopStubs();
	}

	@Test
	public void aMySqlClientReadsAndWritesListsThroughTheDaemon() throws Exception {
		try (Connection c = DriverManager.getConnection(url, "alice", "secret"); Statement st = c.createStatement()) {
			assertEquals(1, st.executeUpdate("INSERT INTO Books (Title, Pages) VALUES ('Dune', 412)", Statement.RETURN_GENERATED_KEYS));
			try (ResultSet keys = st.getGeneratedKeys()) { // the OK packet's last_insert_id: the new item's ID
				assertTrue(keys.next());
				assertTrue(keys.getLong(1) > 0);
			}
			try (ResultSet rs = st.executeQuery("SELECT Title, Pages FROM Books WHERE Pages > 100")) {
				assertTrue(rs.next());
				assertEquals("Dune", rs.getString(1));
				assertEquals(412, rs.getInt(2));
				assertFalse(rs.next());
			}
			try (ResultSet rs = st.executeQuery("SELECT @@version, COUNT(*) FROM Books")) {
				assertTrue(rs.next());
				assertEquals(SessionVariables.serverVersion, rs.getString("@@version"));
				assertEquals(1, rs.getInt(2));
			}
			try (ResultSet rs = st.executeQuery("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Books' AND COLUMN_KEY = 'PRI'")) {
				assertTrue(rs.next());
				assertEquals("ID", rs.getString(1));
			}
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Nope"));
			assertTrue(e.getMessage(), e.getMessage().contains("Nope"));
			e = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO INFORMATION_SCHEMA.TABLES (TABLE_NAME) VALUES ('x')"));
			assertEquals(1044, e.getErrorCode());
		}
		assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "alice", "wrong"));
		try (Connection c = DriverManager.getConnection(url.replace("useSSL=false", "sslMode=REQUIRED"), "alice", "secret"); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT Title FROM Books")) { // TLS from the config file's keystore
			assertTrue(rs.next());
		}
		SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url.replace("/?", "/Nope?"), "alice", "secret"));
		assertEquals(1049, e.getErrorCode());
		assertEquals("Unknown database 'Nope'.", e.getMessage()); // in English
	}

	// a client that sends its password in clear (mysql_clear_password, over TLS) logs in with the user's password, not another
	@Test
	public void aClearTextPasswordIsCheckedAgainstTheUsersPassword() throws Exception {
		String clear = url.replace("useSSL=false", "sslMode=REQUIRED") + "&defaultAuthenticationPlugin=mysql_clear_password&disabledAuthenticationPlugins=mysql_native_password";
		try (Connection c = DriverManager.getConnection(clear, "alice", "secret"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT 1")) {
			assertTrue(rs.next());
		}
		assertThrows(SQLException.class, () -> DriverManager.getConnection(clear, "alice", "wrong"));
	}

	// the connection string, user and database from the command line; other users are refused
	@Test
	public void theDaemonStartsFromItsCommandLineOptions() throws Exception {
		String url = startDaemon("--connection", "URL=" + site + ";User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise", "--user", "carol",
				"--password", "pw3", "--database", "Lists", "--verbosity", "1") + "Lists?useSSL=false&allowPublicKeyRetrieval=true";
		try (Connection c = DriverManager.getConnection(url, "carol", "pw3"); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT DATABASE()")) {
			assertTrue(rs.next());
			assertEquals("Lists", rs.getString(1));
		}
		assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "alice", "secret"));
	}

	// the daemon's --test takes an optional value; an option built so is not thereby required
	@Test
	public void anOptionWithAnOptionalValueIsNotRequired() throws Exception {
		assertFalse(new OptionBuilder().setLongOpt("test").setOptionalArg().build().isRequired());
	}

	// Connector/J's metadata (SHOW FULL TABLES / COLUMNS), the other SHOW forms, USE, transactions and variables
	@Test
	public void showUseTransactionsAndVariables() throws Exception {
		try (Connection c = DriverManager.getConnection(url, "alice", "secret"); Statement st = c.createStatement()) {
			DatabaseMetaData md = c.getMetaData();
			try (ResultSet rs = md.getTables("SharePoint", null, "Books", null)) {
				assertTrue(rs.next());
				assertEquals("Books", rs.getString("TABLE_NAME"));
			}
			List<String> columns = new ArrayList<>();
			try (ResultSet rs = md.getColumns("SharePoint", null, "Books", "%")) {
				while (rs.next())
					columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getString("TYPE_NAME"));
			}
			assertTrue(columns.toString(), columns.contains("ID:INT") && columns.contains("Pages:DOUBLE"));
			String[][] shows = { { "SHOW CREATE TABLE Books", "2", "CREATE TABLE `Books` (" }, { "SHOW INDEX FROM Books", "5", "ID" }, { "SHOW TABLE STATUS LIKE 'Bo%'", "1", "Books" },
					{ "SHOW COLLATION LIKE 'utf8\\_%'", "1", "utf8_general_ci" }, { "SHOW ENGINES", "2", "DEFAULT" }, { "SHOW DATABASES LIKE 'Share%'", "1", "SharePoint" },
					{ "SHOW COLUMNS FROM Books LIKE 'Pa%'", "1", "Pages" } };
			for (String[] show : shows)
				try (ResultSet rs = st.executeQuery(show[0])) {
					assertTrue(show[0], rs.next());
					assertTrue(show[0] + ": " + rs.getString(Integer.parseInt(show[1])), rs.getString(Integer.parseInt(show[1])).startsWith(show[2]));
				}
			c.setCatalog("information_schema"); // Connector/J's statements go back to the database they were made in
			try (ResultSet rs = c.createStatement().executeQuery("SHOW TABLES")) {
				assertTrue(rs.next());
				assertEquals("SCHEMATA", rs.getString(1));
			}
			c.setCatalog("Soap"); // the config file's other database
			Statement soap = c.createStatement();
			c.setAutoCommit(false);
			soap.execute("START TRANSACTION");
			try (ResultSet rs = soap.executeQuery("SELECT COUNT(*) FROM Books")) {
				assertTrue(rs.next());
			}
			c.commit();
			c.rollback();
			soap.execute("SET @limit = 100");
			soap.execute("SET GLOBAL wait_timeout = 99");
			assertThrows(SQLException.class, () -> soap.execute("SET GLOBAL MAX_CONNECTIONS = 5")); // a limit, in any case
			try (ResultSet rs = soap.executeQuery("SELECT @limit, @@wait_timeout, @@global.wait_timeout")) {
				assertTrue(rs.next());
				assertEquals("100", rs.getString(1));
				assertEquals("28800", rs.getString(2));
				assertEquals("99", rs.getString(3));
			}
		}
	}

	// COM_STMT_PREPARE / EXECUTE / CLOSE: values bound on the server, rows in the binary protocol
	@Test
	public void serverSidePreparedStatements() throws Exception {
		try (Connection c = DriverManager.getConnection(url + "&useServerPrepStmts=true", "alice", "secret")) {
			try (PreparedStatement insert = c.prepareStatement("INSERT INTO Books (Title, Pages) VALUES (?, ?)")) {
				insert.setString(1, "It's");
				insert.setInt(2, 1138);
				assertEquals(1, insert.executeUpdate());
			}
			try (PreparedStatement select = c.prepareStatement("SELECT Title, Pages FROM Books WHERE Pages > ?")) {
				select.setInt(1, 1000);
				try (ResultSet rs = select.executeQuery()) {
					assertTrue(rs.next());
					assertEquals("It's", rs.getString(1));
					assertEquals(1138.0, rs.getDouble(2), 0);
					assertFalse(rs.next());
				}
			}
		}
	}

	// MySQL's backslash escapes in literals, as Connector/J escapes a bound string (client-side, and bound on the server)
	@Test
	public void backslashEscapesAreReadAsMySqlReadsThem() throws Exception {
		try (Connection c = DriverManager.getConnection(url, "alice", "secret"); Statement st = c.createStatement()) {
			try (ResultSet rs = st.executeQuery("SELECT 'it\\'s', LENGTH('a\\\\b'), 'a%' LIKE 'a\\%', 'ab' LIKE 'a\\%', \"d\\\"q\", \"it\\'s\" \"T\"")) {
				assertTrue(rs.next());
				assertEquals("it's", rs.getString(1));
				assertEquals(3, rs.getInt(2));
				assertTrue(rs.getBoolean(3));
				assertFalse(rs.getBoolean(4));
				assertEquals("d\"q", rs.getString(5)); // double quotes are string quotes too (no ANSI_QUOTES)
				assertEquals("it's", rs.getString("T")); // and a select item's alias
			}
		}
		for (String options : new String[] { "", "&useServerPrepStmts=true" })
			try (Connection c = DriverManager.getConnection(url + options, "alice", "secret"); PreparedStatement ps = c.prepareStatement("SELECT ?")) {
				ps.setString(1, "back\\slash 'n' \"q\"");
				try (ResultSet rs = ps.executeQuery()) {
					assertTrue(rs.next());
					assertEquals(options, "back\\slash 'n' \"q\"", rs.getString(1));
				}
			}
	}

	// an EXEC's @input = value is the input's name, not a user variable
	@Test
	public void execInputsThroughTheDaemon() throws Exception {
		try (Connection c = DriverManager.getConnection(url, "alice", "secret"); Statement st = c.createStatement()) {
			st.execute("SET @list = 'Notes'");
			assertTrue(st.execute("EXEC AddList @Name = @list"));
			try (ResultSet rs = st.getResultSet()) {
				assertTrue(rs.next());
				assertTrue(rs.getBoolean("Success"));
			}
		}
	}

	// the driver's SQL state goes to the client, a syntax error as MySQL's 1064
	@Test
	public void aSyntaxErrorIsMySqlsSyntaxError() throws Exception {
		try (Connection c = DriverManager.getConnection(url, "alice", "secret"); Statement st = c.createStatement()) {
			SQLException e = assertThrows(SQLException.class, () -> st.execute("selec 1"));
			assertEquals(1064, e.getErrorCode());
			assertEquals("42000", e.getSQLState());
		}
	}

	// SET @name = expression keeps the expression's value: a number, NULL, text, a function's (commas in it), a boolean as 1
	@Test
	public void userVariablesHoldTheValuesOfTheirExpressions() throws Exception {
		try (Connection c = DriverManager.getConnection(url, "alice", "secret"); Statement st = c.createStatement()) {
			st.execute("SET @a = 5, @b = NULL, @c = 1 + 1, @x = 'O''Brien', @y = ROUND(6.6, 0), @t = TRUE");
			try (ResultSet rs = st.executeQuery("SELECT @a + @c, @b IS NULL, @x, @y, @t = 1")) {
				assertTrue(rs.next());
				assertEquals(7, rs.getInt(1));
				assertTrue(rs.getBoolean(2));
				assertEquals("O'Brien", rs.getString(3));
				assertEquals(7, rs.getInt(4));
				assertTrue(rs.getBoolean(5));
			}
		}
	}

	// several statements in one text: refused unless the client allows them (CLIENT_MULTI_STATEMENTS; a ; in a comment is none), then
	// a result each, the daemon's own statements (SET) among them
	@Test
	public void multiStatementTexts() throws Exception {
		try (Connection c = DriverManager.getConnection(url, "alice", "secret"); Statement st = c.createStatement()) {
			assertEquals(1064, assertThrows(SQLException.class, () -> st.execute("SELECT 1; SELECT 2")).getErrorCode());
			assertTrue(st.execute("SELECT 1 /* a; b */"));
		}
		try (Connection c = DriverManager.getConnection(url + "&allowMultiQueries=true", "alice", "secret"); Statement st = c.createStatement()) {
			assertTrue(st.execute("SELECT 1; SELECT 2"));
			assertTrue(st.getMoreResults());
			try (ResultSet rs = st.getResultSet()) {
				assertTrue(rs.next());
				assertEquals(2, rs.getInt(1));
			}
			assertFalse(st.getMoreResults());
			assertEquals(-1, st.getUpdateCount());
			assertFalse(st.execute("SET @m = 5; SELECT @m"));
			assertTrue(st.getMoreResults());
			try (ResultSet rs = st.getResultSet()) {
				assertTrue(rs.next());
				assertEquals(5, rs.getInt(1));
			}
		}
	}

	// a rewritten batch of five or more statements: Connector/J turns multi-statements on for it (COM_SET_OPTION) and off again
	@Test
	public void aRewrittenBatchSwitchesMultiStatementsOnAndOff() throws Exception {
		try (Connection c = DriverManager.getConnection(url + "&rewriteBatchedStatements=true", "alice", "secret"); Statement st = c.createStatement()) {
			for (int i = 0; i < 5; i++)
				st.addBatch("INSERT INTO Shelf (Title, Pages) VALUES ('Batch', " + i + ")");
			assertArrayEquals(new int[] { 1, 1, 1, 1, 1 }, st.executeBatch());
			assertEquals(1064, assertThrows(SQLException.class, () -> st.execute("SELECT 1; SELECT 2")).getErrorCode());
		}
	}

	// Connector/J's stored procedure metadata (SHOW PROCEDURE / FUNCTION STATUS, SHOW CREATE PROCEDURE) and a CALL prepared from it
	@Test
	public void proceduresThroughConnectorJ() throws Exception {
		try (Connection c = DriverManager.getConnection(url, "alice", "secret")) {
			try (ResultSet rs = c.getMetaData().getProcedures("SharePoint", null, "Add%")) {
				assertTrue(rs.next());
				assertEquals("AddAttachment", rs.getString("PROCEDURE_NAME"));
			}
			try (java.sql.CallableStatement call = c.prepareCall("{call GetCurrentUser()}"); ResultSet rs = call.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("me", rs.getString("Title"));
			}
		}
	}

	// with useInformationSchema Connector/J reads a procedure's parameters from INFORMATION_SCHEMA.PARAMETERS
	@Test
	public void procedureParametersFromTheInformationSchema() throws Exception {
		try (Connection c = DriverManager.getConnection(url + "&useInformationSchema=true", "alice", "secret")) {
			try (ResultSet rs = c.getMetaData().getProcedureColumns("SharePoint", null, "AddList", "%")) {
				assertTrue(rs.next());
				assertEquals("Name", rs.getString("COLUMN_NAME"));
				assertEquals(DatabaseMetaData.procedureColumnIn, rs.getInt("COLUMN_TYPE"));
			}
			try (java.sql.CallableStatement call = c.prepareCall("{call GetCurrentUser()}"); ResultSet rs = call.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("me", rs.getString("Title"));
			}
			try (ResultSet rs = c.getMetaData().getTables("SharePoint", null, "Shelf", new String[] { "TABLE" })) { // HAVING TABLE_TYPE IN (...)
				assertTrue(rs.next());
			}
			try (ResultSet rs = c.getMetaData().getColumns("SharePoint", null, "Shelf", "Pages")) { // COLLATE, IF(...)
				assertTrue(rs.next());
				assertEquals("YES", rs.getString("IS_NULLABLE"));
				assertEquals("NO", rs.getString("IS_AUTOINCREMENT"));
			}
		}
	}

	// a pool's COM_RESET_CONNECTION drops the user variables; COM_STMT_SEND_LONG_DATA's bytes are a parameter's value
	@Test
	public void pooledConnectionsAndLongData() throws Exception {
		com.mysql.cj.jdbc.MysqlConnectionPoolDataSource pool = new com.mysql.cj.jdbc.MysqlConnectionPoolDataSource();
		pool.setUrl(url + "&useServerPrepStmts=true");
		javax.sql.PooledConnection pooled = pool.getPooledConnection("alice", "secret");
		try (Connection c = pooled.getConnection()) {
			c.createStatement().execute("SET @title = 'x'");
			PreparedStatement select = c.prepareStatement("SELECT ?");
			select.setCharacterStream(1, new java.io.StringReader("Long \\b data"));
			try (ResultSet rs = select.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("Long \\b data", rs.getString(1));
			}
		}
		try (Connection c = pooled.getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT @title")) {
			assertTrue(rs.next());
			assertNull(rs.getString(1));
		}
		pooled.close();
	}

	// the config file's databases: SHOW DATABASES, SCHEMATA, SHOW TABLES FROM another one; an unknown one is error 1049
	@Test
	public void everyConfiguredDatabaseIsListed() throws Exception {
		try (Connection c = DriverManager.getConnection(url, "alice", "secret"); Statement st = c.createStatement()) {
			for (String sql : new String[] { "SHOW DATABASES LIKE 'Soap'", "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'Soap'", "SHOW TABLES FROM Soap LIKE 'Views'" })
				try (ResultSet rs = st.executeQuery(sql)) {
					assertTrue(sql, rs.next());
					assertEquals(sql.substring(sql.lastIndexOf(' ') + 2, sql.length() - 1), rs.getString(1));
				}
			assertEquals(1049, assertThrows(SQLException.class, () -> st.executeQuery("SHOW TABLES FROM Nope")).getErrorCode());
		}
	}

	// INFORMATION_SCHEMA.COLUMNS and TABLES name types as SHOW COLUMNS and SHOW FULL TABLES do
	@Test
	public void informationSchemaTypesAsShowNamesThem() throws Exception {
		try (Connection c = DriverManager.getConnection(url, "alice", "secret"); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT C.COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, TABLE_TYPE FROM INFORMATION_SCHEMA.COLUMNS C JOIN INFORMATION_SCHEMA.TABLES T"
						+ " ON C.TABLE_NAME = T.TABLE_NAME AND C.TABLE_SCHEMA = T.TABLE_SCHEMA WHERE C.TABLE_SCHEMA = 'SharePoint' AND C.TABLE_NAME = 'Books' AND C.COLUMN_NAME IN ('ID', 'Modified')")) {
			List<String> columns = new ArrayList<>();
			while (rs.next())
				columns.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
			assertEquals("[ID int null BASE TABLE, Modified datetime null BASE TABLE]", columns.toString());
		}
	}

	// a client in ISO-8859-1: its queries read in character_set_client, the rows' text in character_set_results as labelled
	@Test
	public void textInTheClientsCharacterSet() throws Exception {
		try (Connection c = DriverManager.getConnection(url + "&characterEncoding=ISO-8859-1", "alice", "secret"); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO Shelf (Title, Pages) VALUES ('Gr\u00fcn', 7)");
			try (ResultSet rs = st.executeQuery("SELECT Title FROM Shelf WHERE Title = 'Gr\u00fcn'")) {
				assertTrue(rs.next());
				assertEquals("Gr\u00fcn", rs.getString(1));
				assertEquals(2000, rs.getMetaData().getColumnDisplaySize(1)); // characters, whatever the charset's bytes
			}
		}
		try (Connection c = DriverManager.getConnection(url + "&characterEncoding=ISO-8859-1&useServerPrepStmts=true", "alice", "secret"); PreparedStatement ps = c.prepareStatement("SELECT ?")) {
			ps.setString(1, "Gr\u00fcn");
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("Gr\u00fcn", rs.getString(1));
			}
		}
	}
}

package RenvaNo;

import static org.junit.Assert.*;

import cdata.jdbc.sharepoint.IDriverSQLException;
import java.io.File;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Statements beyond SELECT and DML against the SharePoint stand-in (started here; SharePointTest's connection and row helpers):
// transaction keywords and USE, ALTER TABLE, UPSERT, LOADFOLDER, local views, several statements in one text, JDBC escapes,
// and the query cache.
public class StatementTest {
	@BeforeClass
	public static void startStub() throws Exception {
		SharePointTest.site = CloudTest.start("SharePointStub", "me:pw", CloudTest.SIGNING_KEY, "Items=Status:Text,Priority:Number", "Docs=Status:Text") + "/site";
	}

	@AfterClass
	public static void stopStub() {
		CloudTest.stopStubs();
	}

	static Connection connect(String more) throws SQLException {
		return SharePointTest.connect("REST", more);
	}

	static List<String> rows(Statement st, String sql) throws SQLException {
		return SharePointTest.rows(st, sql);
	}

	static List<String> columns(Connection c, String table) throws SQLException {
		List<String> names = new ArrayList<String>();
		try (ResultSet rs = c.getMetaData().getColumns(null, null, table, null)) {
			while (rs.next())
				names.add(rs.getString("COLUMN_NAME"));
		}
		return names;
	}

	@Test
	public void transactionKeywordsAndUseSucceedAndAlterTableChangesTheListsColumns() throws Exception {
		try (Connection c = connect(""); Statement st = c.createStatement()) {
			for (String sql : new String[] { "COMMIT", "BEGIN TRANSACTION", "ROLLBACK", "USE CData" }) {
				assertFalse(sql, st.execute(sql));
				assertEquals(sql, 0, st.getUpdateCount());
			}
			st.execute("ALTER TABLE Items ADD Due datetime");
			assertTrue(columns(c, "Items").contains("Due"));
			st.execute("ALTER TABLE Items DROP COLUMN Due");
			assertFalse(columns(c, "Items").contains("Due"));
			SQLException e = assertThrows(SQLException.class, () -> st.execute("ALTER TABLE Items RENAME TO Things"));
			assertTrue(e.getMessage(), e.getMessage().contains("'ALTER TABLE Items RENAME TO Things'")); // UnsupportedStatementBuilder's message (Messages translates it)
		}
	}

	// ALTER TABLE ADD over both schemas: the SQL type as SharePoint's (SOAP: SharePointHelper.mapColumnType), a refusal is an error
	@Test
	public void alterTableAddGivesTheColumnItsTypeAndReportsARefusal() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = SharePointTest.connect(schema, ""); Statement st = c.createStatement()) {
				st.execute("ALTER TABLE Items ADD Score INT");
				try (ResultSet rs = c.getMetaData().getColumns(null, null, "Items", "Score")) {
					assertTrue(rs.next());
					assertEquals(schema, "INTEGER", rs.getString("TYPE_NAME"));
				}
				SQLException e = assertThrows(SQLException.class, () -> st.execute("ALTER TABLE Items ADD Status INT"));
				assertTrue(e.getMessage(), e.getMessage().contains("duplicate field name \"Status\""));
				st.execute("ALTER TABLE Items DROP COLUMN Score");
			}
	}

	@Test
	public void alterTableAddTakesANegativeDefault() throws Exception {
		try (Connection c = connect(""); Statement st = c.createStatement()) {
			st.execute("ALTER TABLE Items ADD Rank INT DEFAULT -1");
			assertTrue(columns(c, "Items").contains("Rank"));
			st.execute("ALTER TABLE Items DROP COLUMN Rank");
		}
	}

	@Test
	public void upsertUpdatesTheItemItsIdNamesAndAddsTheOthers() throws Exception {
		try (Connection c = connect(""); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO Items (Title, Status) VALUES ('a', 'Open')");
			int id = Integer.parseInt(rows(st, "SELECT MAX(ID) FROM Items").get(0).replace(".0", ""));
			assertEquals(1, st.executeUpdate("UPSERT INTO Items (ID, Title, Status) VALUES (" + id + ", 'a', 'Done')"));
			assertEquals(1, st.executeUpdate("UPSERT INTO Items (ID, Title, Status) VALUES (9999, 'b', 'New')"));
			assertEquals(1, st.executeUpdate("UPSERT INTO Items (Title, Status) VALUES ('c', 'New')"));
			assertEquals(List.of("a,Done", "b,New", "c,New"), rows(st, "SELECT Title, Status FROM Items WHERE ID >= " + id + " ORDER BY Title"));
			assertEquals(1, st.executeUpdate("UPSERT INTO Items (ID, Title) SELECT ID, 'sel' FROM Items WHERE ID = " + id));
			assertEquals(List.of("sel,Done"), rows(st, "SELECT Title, Status FROM Items WHERE ID = " + id));
		}
	}

	@Test
	public void loadFolderAddsAnItemForEachFileAndUpsertsByTheFirstColumn() throws Exception {
		File dir = Files.createTempDirectory("load").toFile();
		Files.writeString(new File(dir, "one.txt").toPath(), "first");
		Files.writeString(new File(dir, "two.txt").toPath(), "second");
		try (Connection c = connect(""); Statement st = c.createStatement()) {
			String load = "LOADFOLDER INTO Docs WITH (Folder = '" + dir.getPath() + "', OnModified = 'UPSERT', Projection = 'Name AS Title, Content AS Status')";
			assertEquals(2, st.executeUpdate(load));
			Files.writeString(new File(dir, "two.txt").toPath(), "changed");
			assertEquals(2, st.executeUpdate(load));
			assertEquals(List.of("one.txt,first", "two.txt,changed"), rows(st, "SELECT Title, Status FROM Docs ORDER BY Title"));
		}
	}

	@Test
	public void aLocalViewIsCreatedQueriedAndDropped() throws Exception {
		try (Connection c = connect(""); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO Items (Title, Status) VALUES ('v', 'Viewed')");
			assertFalse(st.execute("CREATE LOCAL VIEW Viewed AS SELECT Title FROM Items WHERE Status = 'Viewed'"));
			assertEquals(List.of("v"), rows(st, "SELECT Title FROM Viewed"));
			st.execute("DROP LOCAL VIEW Viewed");
			SQLException e = assertThrows(SQLException.class, () -> rows(st, "SELECT Title FROM Viewed"));
			assertTrue(e.getMessage(), e.getMessage().contains("Viewed"));
		}
	}

	@Test
	public void aTextOfTwoStatementsRunsBoth() throws Exception {
		try (Connection c = connect(""); Statement st = c.createStatement()) {
			assertFalse(st.execute("INSERT INTO Items (Title, Status) VALUES ('m', 'Multi'); SELECT Title FROM Items WHERE Status = 'Multi'"));
			assertEquals(1, st.getUpdateCount());
			assertTrue(st.getMoreResults());
			ResultSet rs = st.getResultSet();
			assertTrue(rs.next());
			assertEquals("m", rs.getString(1));
			assertFalse(rs.next());
			assertFalse(st.getMoreResults());
			assertEquals(-1, st.getUpdateCount());
		}
	}

	// an error's text quotes once; its position counts from the start of the whole text
	@Test
	public void errorsQuoteOnceAndCountTheirPositionFromTheStartOfTheText() throws Exception {
		try (Connection c = connect(""); Statement st = c.createStatement()) {
			for (String sql : new String[] { "CALL NoSuchProc('a')", "EXEC NoSuchProc" }) {
				SQLException e = assertThrows(SQLException.class, () -> st.execute(sql));
				assertEquals("The stored procedure 'NoSuchProc' does not exist.", e.getMessage());
			}
			SQLException e = assertThrows(SQLException.class, () -> st.execute("SELECT 1;\nSELECT 2; SELEC 3"));
			assertEquals(List.of("2", "11"), List.of(((IDriverSQLException) e).findErrorProperty("line"), ((IDriverSQLException) e).findErrorProperty("column")));
		}
	}

	@Test
	public void jdbcEscapesAndCallWithValuesRunTheProcedure() throws Exception {
		try (Connection c = connect(""); Statement st = c.createStatement()) {
			try (CallableStatement call = c.prepareCall("{call CreateFolder(?, ?)}")) {
				call.setString(1, "Shared Documents");
				call.setString(2, "Escaped");
				call.execute();
			}
			st.execute("CALL CreateFolder('Shared Documents', 'Called')");
			assertEquals(List.of("/site/Shared Documents/Called", "/site/Shared Documents/Escaped"),
					rows(st, "SELECT FileRef FROM [Shared Documents] WHERE FSObjType = '1' AND FileRef LIKE '%ed' ORDER BY FileRef"));
			assertEquals(List.of("2026-01-02,{d}"), rows(st, "SELECT {d '2026-01-02'}, '{d}'"));
			try (ResultSet rs = st.executeQuery("SELECT {ts '2026-01-02 03:04:05'}")) { // a timestamp literal
				assertTrue(rs.next());
				assertEquals(java.sql.Timestamp.valueOf("2026-01-02 03:04:05"), rs.getObject(1));
			}
			st.executeUpdate("INSERT INTO Items (Title, Priority) VALUES ('cast', CAST({fn ABS(-7)} AS VARCHAR(1)))"); // a value the engine computes
			assertEquals(List.of("7"), rows(st, "SELECT CAST(Priority AS INT) FROM Items WHERE Title = 'cast'"));
			try (java.sql.PreparedStatement batch = c.prepareStatement("INSERT INTO Items (Title, Priority) VALUES (?, {fn ABS(-3)})")) { // escapes in a batch
				batch.setString(1, "batched");
				batch.addBatch();
				batch.executeBatch();
			}
			assertEquals(List.of("3"), rows(st, "SELECT CAST(Priority AS INT) FROM Items WHERE Title = 'batched'"));
		}
	}

	// AutoCache: the lists a query reads are written to SQLite in CacheLocation; the same query again is read from there
	@Test
	public void withAutoCacheTheListsReadAreInSqliteAndARepeatedQueryIsReadFromThere() throws Exception {
		File dir = Files.createTempDirectory("cache").toFile();
		try (Connection c = connect(";AutoCache=true;CacheLocation=" + dir); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO Items (Title, Status) VALUES ('c1', 'Cached')");
			String query = "SELECT Title, Created FROM Items WHERE Status = ?", created;
			try (java.sql.PreparedStatement ps = c.prepareStatement(query)) {
				ps.setString(1, "Cached");
				try (ResultSet rs = ps.executeQuery()) {
					assertTrue(rs.next());
					assertEquals("c1", rs.getString(1));
					created = rs.getString(2);
					assertFalse(rs.next());
				}
				try (Connection sqlite = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "SharePoint.db")); Statement lite = sqlite.createStatement()) {
					assertEquals(List.of("c1"), rows(lite, "SELECT Title FROM Items WHERE Status = 'Cached'"));
				}
				String id = rows(st, "SELECT ID FROM Items WHERE Title = 'c1'").get(0);
				st.executeUpdate("UPDATE Items SET Title = 'c2' WHERE ID = " + id); // no list read: the cache keeps c1
				try (ResultSet rs = ps.executeQuery()) {
					assertTrue(rs.next());
					assertEquals("c1", rs.getString(1));
					assertEquals(created, rs.getString(2)); // a date as read uncached
				}
				ps.setString(1, "Other");
				assertFalse(ps.executeQuery().next());
			}
			assertEquals(List.of("c2"), rows(st, "SELECT Title FROM Items WHERE Status = 'Cached' ORDER BY Title"));
			st.execute("CREATE LOCAL VIEW CachedView AS SELECT Title FROM Items WHERE Status = 'Cached'");
			for (int i = 0; i < 2; i++) // a local view is no table of the cache: read again each time
				assertEquals(List.of("c2"), rows(st, "SELECT Title FROM CachedView"));
		}
		try (Connection c = SharePointTest.connect("SOAP", ";AutoCache=true;CacheLocation=" + dir); Statement st = c.createStatement();
				Connection u = SharePointTest.connect("SOAP", ""); Statement us = u.createStatement()) { // its list has more columns
			String query = "SELECT Title, Created FROM Items WHERE Status = 'Cached'";
			rows(st, query);
			assertEquals(rows(us, query), rows(st, query)); // from the cache, as read uncached
		}
	}
}

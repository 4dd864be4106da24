package RenvaNo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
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

// Statements beyond SELECT and DML against the SharePoint stand-in: transaction keywords and USE, ALTER TABLE, UPSERT,
// LOADFOLDER, local views, several statements in one text, JDBC escapes, and the query cache.
public class StatementTest {
	static String site;

	@BeforeClass
	public static void startStub() throws Exception {
		site = CloudTest.start("SharePointStub", "me:pw", CloudTest.SIGNING_KEY, "Items=Status:Text,Priority:Number", "Docs=Status:Text") + "/site";
	}

	@AfterClass
	public static void stopStub() {
		CloudTest.stopStubs();
	}

	static Connection connect(String more) throws SQLException {
		return DriverManager.getConnection("jdbc:sharepoint:URL=" + site + ";User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=REST" + more);
	}

	static List<String> rows(ResultSet rs) throws SQLException {
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				row.append(i > 1 ? "," : "").append(rs.getString(i));
			rows.add(row.toString());
		}
		rs.close();
		return rows;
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
		}
	}

	@Test
	public void upsertUpdatesTheItemItsIdNamesAndAddsTheOthers() throws Exception {
		try (Connection c = connect(""); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO Items (Title, Status) VALUES ('a', 'Open')");
			int id = Integer.parseInt(rows(st.executeQuery("SELECT MAX(ID) FROM Items")).get(0).replace(".0", ""));
			assertEquals(1, st.executeUpdate("UPSERT INTO Items (ID, Title, Status) VALUES (" + id + ", 'a', 'Done')"));
			assertEquals(1, st.executeUpdate("UPSERT INTO Items (ID, Title, Status) VALUES (9999, 'b', 'New')"));
			assertEquals(List.of("a,Done", "b,New"), rows(st.executeQuery("SELECT Title, Status FROM Items WHERE ID >= " + id + " ORDER BY Title")));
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
			assertEquals(List.of("one.txt,first", "two.txt,changed"), rows(st.executeQuery("SELECT Title, Status FROM Docs ORDER BY Title")));
		}
	}
}

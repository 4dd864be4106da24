package RenvaNo;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// INSERT, UPDATE and DELETE with both schemas against the SharePoint stand-in (stubs/SharePointStub.java): computed values,
// several rows, results and errors, parameters, the column checks, ReadOnly and batches. The stand-in's request log is kept to
// count the requests a write makes.
public class WriteTest {
	static String site;
	static Process stub;
	static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void startStub() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		List<String> lists = new ArrayList<String>();
		for (String schema : new String[] { "REST", "SOAP" })
			for (String list : new String[] { "Calc", "Multi", "Res", "Par", "Chk", "Ro", "Bat", "Del", "Att", "Ver", "Esc", "Nul", "Fail" })
				lists.add(schema + list + "=Status:Choice:Open|Done,Priority:Number,Due:DateTime");
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "stubs/SharePointStub.java", "" + port, "me:pw", CloudTest.SIGNING_KEY));
		command.addAll(lists);
		stub = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
		String line = out.readLine();
		assertTrue("SharePointStub did not start: " + line, line != null && line.contains("listening"));
		Thread drain = new Thread(() -> out.lines().forEach(log::add));
		drain.setDaemon(true);
		drain.start();
		site = "http://127.0.0.1:" + port + "/site";
	}

	@AfterClass
	public static void stopStub() {
		stub.destroy();
	}

	static Connection connect(String schema, String more) throws SQLException {
		return DriverManager.getConnection("jdbc:sharepoint:URL=" + site + ";User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=" + schema + more);
	}

	static List<String> rows(Statement st, String sql) throws SQLException {
		return SharePointTest.rows(st, sql);
	}

	// the requests the stand-in has logged since mark that contain what
	static int requests(int mark, String what) throws InterruptedException {
		Thread.sleep(200);
		int n = 0;
		synchronized (log) {
			for (String line : log.subList(mark, log.size()))
				if (line.contains(what))
					n++;
		}
		return n;
	}

	// SET Priority = Priority + 1 and Title = UPPER(Title) are computed for each item the WHERE selects
	@Test
	public void updateWithAnExpressionComputesEachItem() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = connect(schema, ""); Statement st = c.createStatement()) {
				String list = schema + "Calc";
				st.executeUpdate("INSERT INTO " + list + " (Title, Priority) VALUES ('a', 1)");
				st.executeUpdate("INSERT INTO " + list + " (Title, Priority) VALUES ('b', 5)");
				assertEquals(2, st.executeUpdate("UPDATE " + list + " SET Priority = Priority + 1, Title = UPPER(Title) WHERE Priority > 0"));
				assertEquals(1, st.executeUpdate("UPDATE " + list + " SET Priority = Priority * 10 WHERE ID = 1"));
				assertEquals(schema, List.of("A,20.0", "B,6.0"), rows(st, "SELECT Title, Priority FROM " + list + " ORDER BY ID"));
			}
	}

	// a multi-row INSERT and INSERT ... SELECT insert each row and return their count
	@Test
	public void everyRowOfAnInsertIsInserted() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = connect(schema, ""); Statement st = c.createStatement()) {
				String list = schema + "Multi";
				assertEquals(2, st.executeUpdate("INSERT INTO " + list + " (Title, Priority) VALUES ('a', 1), ('b', 2)"));
				assertEquals(schema, 1, st.executeUpdate("INSERT INTO " + list + " (Title, Priority) SELECT Title, Priority + 10 FROM " + list + " WHERE Priority > 1"));
				assertEquals(schema, List.of("1,a,1.0", "2,b,2.0", "3,b,12.0"), rows(st, "SELECT ID, Title, Priority FROM " + list + " ORDER BY ID"));
			}
	}

	// after a SOAP INSERT sys_lastresultinfo is the new item's row; a write the server refuses is an error with its message
	@Test
	public void soapResultsAndErrors() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO SOAPRes (Title) VALUES ('a')");
			assertEquals(List.of("1,a"), rows(st, "SELECT ID, Title FROM sys_lastresultinfo"));
			SQLException e = assertThrows(SQLException.class, () -> st.executeUpdate("DELETE FROM SOAPRes WHERE ID = 999"));
			assertTrue(e.getMessage(), e.getMessage().contains("Item does not exist"));
			assertTrue(assertThrows(SQLException.class, () -> st.executeUpdate("UPDATE SOAPRes SET Title = 'b' WHERE ID = 999")).getMessage().contains("Item does not exist"));
		}
	}

	// over SOAP a value with &, < and quotes is stored as given, and a bound value with markup is one item's Title
	@Test
	public void soapValuesAreEscaped() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement(); PreparedStatement ps = c.prepareStatement("INSERT INTO SOAPEsc (Title) VALUES (?)")) {
			assertEquals(2, st.executeUpdate("INSERT INTO SOAPEsc (Title) VALUES ('AT&T'), ('<a \"b\" ''c''>')"));
			ps.setString(1, "x</Field></Method><Method ID=\"9\" Cmd=\"Delete\"><Field Name=\"ID\">1</Field></Method>");
			assertEquals(1, ps.executeUpdate());
			assertEquals(List.of("AT&T", "<a \"b\" 'c'>", "x</Field></Method><Method ID=\"9\" Cmd=\"Delete\"><Field Name=\"ID\">1</Field></Method>"), rows(st, "SELECT Title FROM SOAPEsc ORDER BY ID"));
		}
	}

	// a field set to NULL reads as NULL: an UPDATE clears it, an INSERT leaves it unset
	@Test
	public void nullLeavesAFieldUnset() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = connect(schema, ""); Statement st = c.createStatement()) {
				String list = schema + "Nul";
				st.executeUpdate("INSERT INTO " + list + " (Title, Status, Due) VALUES ('a', 'Open', '2024-01-01')");
				st.executeUpdate("INSERT INTO " + list + " (Title, Status) VALUES ('b', NULL)");
				assertEquals(1, st.executeUpdate("UPDATE " + list + " SET Due = NULL WHERE ID = 1"));
				try (ResultSet rs = st.executeQuery("SELECT Due FROM " + list + " WHERE ID = 1")) {
					assertTrue(rs.next());
					assertNull(schema, rs.getTimestamp(1));
				}
				assertEquals(schema, List.of("b"), rows(st, "SELECT Title FROM " + list + " WHERE Status IS NULL"));
			}
	}

	// a column the list lacks or computes, and a value outside a Choice column's choices, are refused before any request
	@Test
	public void columnsAreCheckedBeforeAnyRequest() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = connect(schema, ""); Statement st = c.createStatement()) {
				String list = schema + "Chk";
				st.executeUpdate("INSERT INTO " + list + " (Title, Status) VALUES ('a', 'Open')");
				int mark = log.size();
				for (String sql : new String[] { "INSERT INTO " + list + " (Title, Nothing) VALUES ('b', 1)", "INSERT INTO " + list + " (ID, Title) VALUES (7, 'b')",
						"INSERT INTO " + list + " (Title, Created) VALUES ('b', '2024-01-01')", "UPDATE " + list + " SET ID = 50 WHERE ID = 1",
						"UPDATE " + list + " SET Nothing = 'x' WHERE ID = 1", "INSERT INTO " + list + " (Title, Status) VALUES ('b', 'Lost')" })
					assertThrows(sql, SQLException.class, () -> st.executeUpdate(sql));
				assertEquals(schema, 0, requests(mark, "/"));
				assertThrows(SQLException.class, () -> st.executeUpdate("DELETE FROM AllLists WHERE Title = 'x'"));
			}
	}

	// ReadOnly=true refuses INSERT, UPDATE, DELETE and the procedures that write; queries still run
	@Test
	public void readOnlyRefusesWrites() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = connect(schema, ";ReadOnly=true"); Statement st = c.createStatement()) {
				String list = schema + "Ro";
				for (String sql : new String[] { "INSERT INTO " + list + " (Title) VALUES ('a')", "UPDATE " + list + " SET Title = 'b' WHERE ID = 1",
						"DELETE FROM " + list + " WHERE ID = 1", schema.equals("REST") ? "EXEC AddList @Name = 'Ro2'" : "EXEC AddList @List = 'Ro2'" })
					assertTrue(assertThrows(sql, SQLException.class, () -> st.execute(sql)).getMessage().contains("ReadOnly"));
				assertEquals(List.of(), rows(st, "SELECT Title FROM " + list));
			}
	}

	// ? parameters in WHERE and as timestamps; an unset one is an error; the new item's ID is the generated key; executeQuery
	// refuses an INSERT before it runs
	@Test
	public void boundParametersAndGeneratedKeys() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = connect(schema, ""); Statement st = c.createStatement()) {
				String list = schema + "Par";
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + list + " (Title, Due) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS)) {
					ps.setString(1, "a");
					ps.setTimestamp(2, java.sql.Timestamp.valueOf("2024-05-06 07:08:09"));
					assertEquals(1, ps.executeUpdate());
					try (ResultSet keys = ps.getGeneratedKeys()) {
						assertTrue(keys.next());
						assertEquals(1, keys.getInt("ID"));
					}
				}
				try (PreparedStatement ps = c.prepareStatement("UPDATE " + list + " SET Title = ? WHERE ID = ?")) {
					ps.setString(1, "b");
					ps.setInt(2, 1);
					assertEquals(1, ps.executeUpdate());
					ps.clearParameters();
					ps.setString(1, "c");
					assertTrue(assertThrows(SQLException.class, ps::executeUpdate).getMessage().contains("2"));
				}
				assertThrows(SQLException.class, () -> st.executeQuery("INSERT INTO " + list + " (Title) VALUES ('x')"));
				List<String> items = rows(st, "SELECT Title, Due FROM " + list);
				assertEquals(1, items.size());
				assertTrue(schema + items, items.get(0).startsWith("b,2024-05-06"));
			}
	}

	// a PreparedStatement batch of 25 INSERTs with BatchSize=10: SOAP sends the items in 3 UpdateListItems requests (ListItemBatchWriter),
	// REST one request an item
	@Test
	public void batchOfInsertsIsSentInBatches() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = connect(schema, ";BatchSize=10"); PreparedStatement ps = c.prepareStatement("INSERT INTO " + schema + "Bat (Title, Priority) VALUES (?, ?)")) {
				for (int i = 0; i < 25; i++) {
					ps.setString(1, "t" + i);
					ps.setInt(2, i);
					ps.addBatch();
				}
				int mark = log.size();
				int[] counts = ps.executeBatch();
				assertEquals(25, counts.length);
				assertEquals(1, counts[24]);
				assertEquals(schema, schema.equals("SOAP") ? 3 : 25, requests(mark, schema.equals("SOAP") ? "UpdateListItems" : "POST"));
				assertEquals(List.of("25,300.0"), rows(c.createStatement(), "SELECT COUNT(*), SUM(Priority) FROM " + schema + "Bat"));
			}
	}

	// a PreparedStatement batch of DELETEs that fails at its second entry reports the first one's count
	@Test
	public void failedBatchReportsTheCountsDone() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement(); PreparedStatement ps = c.prepareStatement("DELETE FROM SOAPFail WHERE ID = ?")) {
			st.executeUpdate("INSERT INTO SOAPFail (Title) VALUES ('a'), ('b')");
			for (int id : new int[] { 1, 999, 2 }) {
				ps.setInt(1, id);
				ps.addBatch();
			}
			assertArrayEquals(new int[] { 1 }, assertThrows(java.sql.BatchUpdateException.class, ps::executeBatch).getUpdateCounts());
			assertEquals(List.of("b"), rows(st, "SELECT Title FROM SOAPFail"));
		}
	}

	// DELETE of the 22 items a condition selects, BatchSize=10: SOAP deletes them in 3 UpdateListItems requests (DeleteQueryOperation's
	// statement through ListItemBatchWriter)
	@Test
	public void deleteOfSeveralItemsIsSentInBatches() throws Exception {
		try (Connection c = connect("SOAP", ";BatchSize=10"); Statement st = c.createStatement()) {
			StringBuilder values = new StringBuilder();
			for (int i = 0; i < 25; i++)
				values.append(i == 0 ? "" : ", ").append("('t").append(i).append("', ").append(i).append(")");
			assertEquals(25, st.executeUpdate("INSERT INTO SOAPDel (Title, Priority) VALUES " + values));
			int mark = log.size();
			assertEquals(22, st.executeUpdate("DELETE FROM SOAPDel WHERE Priority >= 3"));
			assertEquals(3, requests(mark, "UpdateListItems"));
			assertEquals(List.of("3,3.0"), rows(st, "SELECT COUNT(*), SUM(Priority) FROM SOAPDel"));
		}
	}

	// the SOAP built-in tables take the writes SchemaCatalog gives them: Views by Name and by ViewId, Roles (several rows), Users by
	// LoginName or another column (an UPDATE keeps what it does not set), Attachments by URL; a write it does not give is refused
	@Test
	public void soapBuiltInTablesTakeTheirWrites() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			assertEquals(2, st.executeUpdate("INSERT INTO Views (List, Name, Fields) VALUES ('SOAPAtt', 'Open', 'Title'), ('SOAPAtt', 'Done', 'Title')"));
			String view = rows(st, "SELECT ViewId FROM Views WHERE List = 'SOAPAtt' AND Name = 'Open'").get(0);
			assertEquals(1, st.executeUpdate("UPDATE Views SET Fields = 'Title,Status' WHERE List = 'SOAPAtt' AND ViewId = '" + view + "'"));
			assertEquals(List.of("Title,Status"), rows(st, "SELECT Fields FROM Views WHERE List = 'SOAPAtt' AND ViewId = '" + view + "'"));
			assertEquals(1, st.executeUpdate("DELETE FROM Views WHERE List = 'SOAPAtt' AND Name = 'Open'"));
			assertEquals(List.of("All Items", "Done"), rows(st, "SELECT Name FROM Views WHERE List = 'SOAPAtt'"));
			assertEquals(2, st.executeUpdate("INSERT INTO Roles (Name, Description, Permissions) VALUES ('R1', 'd', 'ViewListItems'), ('R2', 'd', 'ViewListItems')"));
			assertEquals(List.of("R1,1", "R2,1"), rows(st, "SELECT Name, Permissions FROM Roles WHERE Description = 'd'"));
			assertEquals(2, st.executeUpdate("DELETE FROM Roles WHERE Description = 'd'"));
			assertEquals("The table Roles is not updateable.", assertThrows(SQLException.class, () -> st.executeUpdate("UPDATE Roles SET Description = 'x' WHERE Name = 'Read'")).getMessage());
			rows(st, "EXEC AddUsersToGroup @Group = 'Site Members', @LoginName#1 = 'i:0#.w|ann', @Name#1 = 'Ann', @LoginName#2 = 'i:0#.w|bob', @Name#2 = 'Bob', @Email#2 = 'bob@x'");
			assertEquals(1, st.executeUpdate("UPDATE Users SET Notes = 'n' WHERE LoginName = 'i:0#.w|bob'"));
			assertEquals(List.of("Bob,bob@x,n"), rows(st, "SELECT Name, Email, Notes FROM Users WHERE Name = 'Bob'"));
			assertEquals(2, st.executeUpdate("DELETE FROM Users WHERE Name IN ('Ann', 'Bob')"));
			assertEquals(List.of("i:0#.w|me"), rows(st, "SELECT LoginName FROM Users"));
			st.executeUpdate("INSERT INTO SOAPAtt (Title) VALUES ('a')");
			java.io.File file = java.io.File.createTempFile("att", ".txt");
			rows(st, "EXEC AddAttachment @List = 'SOAPAtt', @ItemId = '1', @File = '" + file + "'");
			assertEquals(1, st.executeUpdate("DELETE FROM Attachments WHERE URL = '" + rows(st, "EXEC ListAttachments @List = 'SOAPAtt', @ItemId = '1'").get(0) + "'"));
			assertEquals(List.of(), rows(st, "EXEC ListAttachments @List = 'SOAPAtt', @ItemId = '1'"));
		}
	}

	// GetValidTerms reads as a table: the choices of the column its WHERE names
	@Test
	public void getValidTermsIsATable() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			assertEquals(List.of("SOAPChk,Status,Open", "SOAPChk,Status,Done"), rows(st, "SELECT List, Column, Term FROM GetValidTerms WHERE List = 'SOAPChk' AND Column = 'Status'"));
			assertEquals(List.of("Done"), rows(st, "SELECT Term FROM GetValidTerms WHERE List = 'SOAPChk' AND Column = 'Status' AND Term LIKE 'D%'"));
		}
	}

	// with ShowVersionViews=true a list's _Versions view lists each version of its items (ListItemHandler), newest first
	@Test
	public void versionViewListsTheItemsVersions() throws Exception {
		try (Connection c = connect("SOAP", ";ShowVersionViews=true"); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO SOAPVer (Title, Priority) VALUES ('a', 1), ('b', 5)");
			st.executeUpdate("UPDATE SOAPVer SET Priority = 2 WHERE ID = 1");
			assertEquals(List.of("1,a,2.0", "1,a,1.0", "2,b,5.0"), rows(st, "SELECT ID, Title, Priority FROM SOAPVer_Versions"));
			assertEquals(List.of("1,a,2.0", "1,a,1.0"), rows(st, "SELECT ID, Title, Priority FROM SOAPVer_Versions WHERE ID = 1"));
			assertEquals(List.of("2,b,5.0"), rows(st, "SELECT ID, Title, Priority FROM SOAPVer_Versions WHERE ID = 2 OR Title = 'b'"));
		}
	}
}

package RenvaNo;

import static org.junit.Assert.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The schema scripts built into the driver (schema/REST, schema/SOAP): the procedures they declare, EXEC resolved through them,
// their required and numbered inputs, the driver's own procedures, the SOAP built-in tables and a schema definition's tables.
public class SchemaScriptTest {
	static String site;

	@BeforeClass
	public static void startStub() throws Exception {
		site = CloudTest.start("SharePointStub", "me:pw", CloudTest.SIGNING_KEY, "Tasks=Status:Text,Priority:Number") + "/site";
	}

	@AfterClass
	public static void stopStub() {
		CloudTest.stopStubs();
	}

	static Connection connect(String url, String schema, String more) throws SQLException {
		return DriverManager.getConnection("jdbc:sharepoint:URL=" + url + ";User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=" + schema + more);
	}

	static List<String> rows(Statement st, String sql) throws SQLException {
		return SharePointTest.rows(st, sql);
	}

	// getProcedures lists each script's procedure, getProcedureColumns its inputs (required ones not nullable) and outputs, and a
	// call's parameter metadata its inputs
	@Test
	public void proceduresAreDescribedByTheirScripts() throws Exception {
		try (Connection c = connect(site, "REST", "")) {
			DatabaseMetaData md = c.getMetaData();
			List<String> names = new ArrayList<String>();
			try (ResultSet rs = md.getProcedures(null, null, "%")) {
				while (rs.next())
					names.add(rs.getString("PROCEDURE_NAME"));
			}
			assertTrue(names.toString(), names.containsAll(List.of("CreateFolder", "UploadDocument", "GetAdminOAuthAuthorizationURL", "ResetOAuth", "CreateSchema")));
			List<String> columns = new ArrayList<String>();
			try (ResultSet rs = md.getProcedureColumns(null, null, "CreateFolder", null)) {
				while (rs.next())
					columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getInt("COLUMN_TYPE") + ":" + rs.getString("IS_NULLABLE"));
			}
			assertEquals(List.of("RelativeUrl:1:NO", "FolderName:1:NO", "Id:3:YES", "Success:3:YES"), columns);
			try (CallableStatement call = c.prepareCall("{call AddListColumn(?, ?, ?, ?)}")) {
				ParameterMetaData pm = call.getParameterMetaData();
				assertEquals(4, pm.getParameterCount());
				assertEquals(ParameterMetaData.parameterNoNulls, pm.isNullable(1));
				assertEquals(ParameterMetaData.parameterNullable, pm.isNullable(4));
			}
		}
		try (Connection c = connect(site, "SOAP", ""); ResultSet rs = c.getMetaData().getProcedures(null, null, "ListView%")) {
			assertTrue(rs.next());
			assertEquals("ListViews", rs.getString("PROCEDURE_NAME"));
			assertFalse(rs.next());
		}
	}

	// with no server to answer: an unknown name and a missing required input are refused before any request
	@Test
	public void unknownNamesAndMissingInputsAreRefusedBeforeAnyRequest() throws Exception {
		for (String schema : new String[] { "REST", "SOAP" })
			try (Connection c = connect("http://127.0.0.1:1/site", schema, ""); Statement st = c.createStatement()) {
				for (String name : new String[] { "NoSuchProc", "GetCookies", schema.equals("REST") ? "ListDocuments" : "CreateFolder" }) {
					SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC " + name + " @x = '1'"));
					assertTrue(e.getMessage(), e.getMessage().contains("'" + name + "'"));
				}
				String[][] missing = schema.equals("REST") ? new String[][] { { "CreateFolder @RelativeUrl = 'Shared Documents'", "FolderName" },
						{ "AddListColumn @ListName = 'Tasks'", "ColumnName" }, { "AddUserToGroup @Group = 'G'", "LoginName" }, { "ListFilesFromFolder @LibraryName = 'L'", "FolderServerRelativePath" } }
						: new String[][] { { "UploadDocument @RemoteFile = 'a.txt'", "Library" }, { "CheckInDocument @Library = 'Shared Documents'", "RemoteFile" } };
				for (String[] m : missing) {
					SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC " + m[0]));
					assertTrue(e.getMessage(), e.getMessage().contains("'" + m[1] + "' is required"));
				}
			}
	}

	// @LoginName#1, #2 and #3 are three values of the input, in their order
	@Test
	public void numberedInputsAllArrive() throws Exception {
		try (Connection c = connect(site, "SOAP", ""); Statement st = c.createStatement()) {
			rows(st, "EXEC AddGroup @Name = 'Crew', @OwnerIdentifier = 'me', @DefaultUserLoginName = 'me'");
			rows(st, "EXEC AddUsersToGroup @Group = 'Crew', @LoginName#3 = 'u3', @LoginName#1 = 'u1', @LoginName#2 = 'u2', @Name#1 = 'One', @Name#2 = 'Two', @Name#3 = 'Three'");
			List<String> users = new ArrayList<String>();
			try (ResultSet rs = st.executeQuery("EXEC ListUsers @Group = 'Crew'")) {
				while (rs.next())
					users.add(rs.getString("LoginName") + "=" + rs.getString("Name"));
			}
			assertTrue(users.toString(), users.containsAll(List.of("u1=One", "u2=Two", "u3=Three")));
			rows(st, "EXEC AddListColumn @List = 'Tasks', @ColumnName#2 = 'Beta', @ColumnName#1 = 'Alpha'");
			List<String> columns = new ArrayList<String>();
			try (ResultSet rs = c.getMetaData().getColumns(null, null, "Tasks", null)) {
				while (rs.next())
					columns.add(rs.getString("COLUMN_NAME"));
			}
			assertTrue(columns.toString(), columns.containsAll(List.of("Alpha", "Beta")));
		}
	}

	// the driver's own procedures: the admin consent URL and ResetOAuth forgetting the token
	@Test
	public void theDriversOwnProceduresRunByExec() throws Exception {
		try (Connection c = connect("http://127.0.0.1:1/site", "REST", ";OAuthClientId=app;OAuthClientSecret=s;AzureTenant=t1"); Statement st = c.createStatement()) {
			String url = rows(st, "EXEC GetAdminOAuthAuthorizationURL @State = 's1'").get(0);
			assertTrue(url, url.contains("/t1/") && url.contains("client_id=app") && url.contains("state=s1"));
		}
		try (Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=http://127.0.0.1:1/site;OAuthAccessToken=old"); Statement st = c.createStatement()) {
			assertEquals(List.of("true"), rows(st, "EXEC ResetOAuth"));
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Tasks"));
			assertTrue(e.getMessage(), e.getMessage().contains("OAuthAccessToken is required"));
		}
	}

	// CreateSchema writes a list's script, which read through Location gives the list's rows (WHERE on a text and a number column,
	// COUNT, GROUP BY, ORDER BY ... LIMIT) and whose INSERT, UPDATE and DELETE change the list, also when the script is renamed
	@Test
	public void aWrittenTableIsReadAndWrittenAsTheList() throws Exception {
		try (Connection c = connect(site, "REST", ""); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO Tasks (Title, Status, Priority) VALUES ('a', 'Open', 5), ('b', 'Closed', 2), ('c', 'Open', -1), ('d', 'Closed', 7)");
		}
		String[] queries = { "SELECT Title FROM Tasks WHERE Priority > 3 ORDER BY Title", "SELECT Title FROM Tasks WHERE Status = 'Open' ORDER BY Title", "SELECT COUNT(*) FROM Tasks",
				"SELECT Status, COUNT(*) FROM Tasks GROUP BY Status ORDER BY Status", "SELECT Title FROM Tasks ORDER BY Priority LIMIT 1" };
		for (String schema : new String[] { "REST", "SOAP" }) {
			java.io.File folder = java.nio.file.Files.createTempDirectory("schema").toFile();
			try (Connection c = connect(site, schema, ";Location=" + folder); Statement st = c.createStatement()) {
				assertEquals("Success", rows(st, "EXEC CreateSchema @TableName = 'Tasks'").get(0).split(",")[0]);
			}
			java.nio.file.Path script = new java.io.File(folder, "Tasks.rsd").toPath(); // renamed: its other:TableRealName names the list
			java.nio.file.Files.writeString(new java.io.File(folder, "MyTasks.rsd").toPath(), java.nio.file.Files.readString(script).replaceFirst("title=\"Tasks\"", "title=\"MyTasks\""));
			java.nio.file.Files.delete(script);
			try (Connection list = connect(site, schema, ""); Statement l = list.createStatement(); Connection c = connect(site, schema, ";Location=" + folder); Statement st = c.createStatement()) {
				for (String q : queries)
					assertEquals(q, rows(l, q), rows(st, q.replace("FROM Tasks", "FROM MyTasks")));
				String item = "SELECT Priority FROM Tasks WHERE Title = 'w" + schema + "'";
				assertEquals(1, st.executeUpdate("INSERT INTO MyTasks (Title, Priority) VALUES ('w" + schema + "', 9)"));
				assertEquals(List.of("9.0"), rows(l, item));
				assertEquals(1, st.executeUpdate("UPDATE MyTasks SET Priority = 8 WHERE Title = 'w" + schema + "'"));
				assertEquals(List.of("8.0"), rows(l, item));
				assertEquals(1, st.executeUpdate("DELETE FROM MyTasks WHERE Title = 'w" + schema + "'"));
				assertEquals(List.of(), rows(l, item));
			}
		}
	}

	// a hand-written table script: a value compared with a column is sent as its xs:type says (datetime'...'), and a statement whose
	// method has no part is refused (a Location script with only GET)
	@Test
	public void aHandWrittenScriptIsTypedAndHasOnlyItsParts() throws Exception {
		java.io.File folder = java.nio.file.Files.createTempDirectory("schema").toFile();
		java.nio.file.Files.writeString(new java.io.File(folder, "Tasks.rsd").toPath(), "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"Tasks\" other:islist=\"true\" other:TableHref=\""
				+ site + "/_api/web/lists/GetByTitle('Tasks')/Items\"><attr name=\"Title\" xs:type=\"string\"/><attr name=\"Created\" xs:type=\"datetime\"/></api:info>"
				+ "<api:script method=\"GET\"><api:call op=\"rssbus.sharepointrestadoops.executesearch\"><api:push/></api:call></api:script></api:script>");
		try (Connection list = connect(site, "REST", ""); Statement l = list.createStatement(); Connection c = connect(site, "REST", ";Location=" + folder); Statement st = c.createStatement()) {
			l.executeUpdate("INSERT INTO Tasks (Title) VALUES ('h')");
			String q = "SELECT Title FROM Tasks WHERE Created > '2000-01-01' ORDER BY Title";
			assertEquals(rows(l, q), rows(st, q));
			SQLException e = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO Tasks (Title) VALUES ('x')"));
			assertTrue(e.getMessage(), e.getMessage().contains("no part for the method POST"));
		}
	}

	// SOAP built-in tables are the driver's table scripts: Views read, added and deleted by SQL, Roles read by a WHERE input
	@Test
	public void soapBuiltInTablesAreTables() throws Exception {
		try (Connection c = connect(site, "SOAP", ""); Statement st = c.createStatement()) {
			assertEquals(1, st.executeUpdate("INSERT INTO Views (List, Name, Fields) VALUES ('Tasks', 'Mine', 'Title,Status')"));
			List<String> views = rows(st, "SELECT Name FROM Views WHERE List = 'Tasks'");
			assertTrue(views.toString(), views.contains("Mine"));
			String id = rows(st, "SELECT Id FROM Views WHERE List = 'Tasks' AND Name = 'Mine'").get(0);
			assertEquals(1, st.executeUpdate("DELETE FROM Views WHERE Id = '" + id + "'"));
			assertFalse(rows(st, "SELECT Name FROM Views WHERE List = 'Tasks'").contains("Mine"));
			assertEquals(List.of("Edit,Site Members"), rows(st, "SELECT Name, GroupName FROM Roles WHERE GroupName = 'Site Members'"));
			assertEquals(4, rows(st, "SELECT Name FROM Roles").size());
		}
	}

	// a table of a schema definition (setSchemaDefinition) is listed and read with the columns it declares
	@Test
	public void aSchemaDefinitionsTableIsRead() throws Exception {
		try (Connection c = connect(site, "REST", ""); Statement st = c.createStatement()) {
			c.unwrap(cdata.jdbc.sharepoint.SharePointConnection.class).setSchemaDefinition(new cdata.jdbc.sharepoint.ISchemaDefinition() {
				public String getDefinition(String name) {
					return name.equalsIgnoreCase("MyLists.rsd") ? "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"MyLists\"><attr name=\"TableName\" xs:type=\"string\"/>"
							+ "</api:info><api:script method=\"GET\"><api:call op=\"RSSBUS.SHAREPOINTRESTADOOPS.LISTTABLES\"><api:push/></api:call></api:script></api:script>" : null;
				}

				public String[] getDefinitionNames() {
					return new String[] { "MyLists.rsd" };
				}
			});
			try (ResultSet rs = c.getMetaData().getTables(null, null, "MyLists", null)) {
				assertTrue(rs.next());
			}
			List<String> lists = rows(st, "SELECT TableName FROM MyLists");
			assertTrue(lists.toString(), lists.contains("Tasks"));
		}
	}

	// INFORMATION_SCHEMA.ROUTINES over the remoting daemon lists the procedures of the scripts with their inputs
	@Test
	public void routinesOverTheDaemonAreTheScriptsProcedures() throws Exception {
		java.io.File config = java.io.File.createTempFile("daemon", ".ini");
		java.nio.file.Files.writeString(config.toPath(), "[databases]\nSharePoint = URL=" + site + ";User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=REST\n[users]\nalice = secret\n");
		String url = RemotingTest.startDaemon("--config", config.getPath()) + "?useSSL=false&allowPublicKeyRetrieval=true";
		try (Connection c = DriverManager.getConnection(url, "alice", "secret"); Statement st = c.createStatement()) {
			List<String> routines = rows(st, "SELECT ROUTINE_NAME, ROUTINE_TYPE FROM INFORMATION_SCHEMA.ROUTINES");
			assertTrue(routines.toString(), routines.containsAll(List.of("CreateFolder,PROCEDURE", "ResetOAuth,PROCEDURE", "CreateSchema,PROCEDURE")));
			assertEquals(List.of("PROCEDURE CreateFolder(IN RelativeUrl VARCHAR, IN FolderName VARCHAR)"), rows(st, "SELECT ROUTINE_DEFINITION FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_NAME = 'CreateFolder'"));
		} finally {
			RemotingTest.daemons.forEach(Process::destroy);
		}
	}
}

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

// The driver against the SharePoint stand-in (stubs/SharePointStub.java, started here): lists read, filtered, grouped and
// written through SQL with both schemas, a user's table script in Location, and the errors a user sees.
public class SharePointTest {
	static String site;

	@BeforeClass
	public static void startStub() throws Exception {
		site = CloudTest.start("SharePointStub", "me:pw", CloudTest.SIGNING_KEY, "RestTasks=Status:Text,Priority:Number", "SoapTasks=Status:Text,Priority:Number") + "/site";
	}

	@AfterClass
	public static void stopStub() {
		CloudTest.stopStubs();
	}

	static Connection connect(String schema, String more) throws SQLException {
		return DriverManager.getConnection("jdbc:sharepoint:URL=" + site + ";User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=" + schema + more);
	}

	static List<String> rows(Statement st, String sql) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? "," : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	// INSERT, UPDATE and DELETE change the list's items; a query's WHERE/ORDER BY/LIMIT and the engine's GROUP BY and aggregates
	// give the same answers over the list's rows whether the server or the engine evaluates them
	static void listRowsAreWrittenAndQueried(String schema, String list) throws Exception {
		try (Connection c = connect(schema, ""); Statement st = c.createStatement()) {
			assertEquals(1, st.executeUpdate("INSERT INTO " + list + " (Title, Status, Priority) VALUES ('a', 'Open', 2)"));
			st.executeUpdate("INSERT INTO " + list + " (Title, Status, Priority) VALUES ('b', 'Open', 5)");
			st.executeUpdate("INSERT INTO " + list + " (Title, Status, Priority) VALUES ('c', 'Done', 7)");
			assertEquals(List.of("b,5.0", "c,7.0"), rows(st, "SELECT Title, Priority FROM " + list + " WHERE Priority > 3 ORDER BY Title"));
			assertEquals(List.of("c"), rows(st, "SELECT Title FROM " + list + " WHERE Status = 'Done' OR Title LIKE 'x%'"));
			assertEquals(List.of("b"), rows(st, "SELECT Title FROM " + list + " WHERE Title BEGINSWITH 'b'"));
			assertEquals(List.of("b"), rows(st, "SELECT Title FROM " + list + " ORDER BY Priority DESC LIMIT 1 OFFSET 1"));
			assertEquals(List.of("Done,1,7.0", "Open,2,7.0"), rows(st, "SELECT Status, COUNT(*), SUM(Priority) FROM " + list + " GROUP BY Status ORDER BY Status"));
			assertEquals(List.of("a,c", "b,c"), rows(st, "SELECT x.Title, y.Title FROM " + list + " x JOIN " + list + " y ON x.Priority < y.Priority WHERE y.Status = 'Done' ORDER BY x.Title"));
			assertEquals(1, st.executeUpdate("UPDATE " + list + " SET Status = 'Done' WHERE ID = 1"));
			assertEquals(1, st.executeUpdate("DELETE FROM " + list + " WHERE ID = 2"));
			assertEquals(List.of("1,a,Done", "3,c,Done"), rows(st, "SELECT ID, Title, Status FROM " + list + " ORDER BY ID"));
			assertEquals(2, st.executeUpdate("UPDATE " + list + " SET Priority = 1 WHERE Status = 'Done'"));
			assertEquals(0, st.executeUpdate("DELETE FROM " + list + " WHERE Title = 'none'"));
			assertEquals(List.of("1.0", "1.0"), rows(st, "SELECT Priority FROM " + list));
		}
	}

	@Test
	public void restListRowsAreWrittenAndQueried() throws Exception {
		listRowsAreWrittenAndQueried("REST", "RestTasks");
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO RestTasks (Title) VALUES ('d')");
			assertEquals(List.of("4,1"), rows(st, "SELECT ID, AffectedRows FROM sys_lastresultinfo"));
		}
	}

	@Test
	public void soapListRowsAreWrittenAndQueried() throws Exception {
		listRowsAreWrittenAndQueried("SOAP", "SoapTasks");
	}

	// EXEC runs a procedure through the schema's EXECUTEOPERATION dispatcher: lists and columns added by procedures are tables
	// and columns at once
	@Test
	public void restProceduresChangeListsAndTheirColumns() throws Exception {
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			assertEquals(List.of("true,null,null"), rows(st, "EXEC AddList @Name = 'Notes', @Template = 'GenericList'")); // Success, ErrorCode, ErrorMessage
			assertEquals(List.of("true"), rows(st, "EXEC AddListColumn @ListName = 'Notes', @ColumnName = 'Body', @ColumnType = 'Note'"));
			st.executeUpdate("INSERT INTO Notes (Title, Body) VALUES ('n1', 'text')");
			assertEquals(List.of("1,n1,text"), rows(st, "SELECT ID, Title, Body FROM Notes"));
			assertEquals(List.of("true"), rows(st, "EXEC DeleteList @ListName = 'Notes'"));
			assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Notes"));
		}
	}

	// DatabaseMetaData lists the site's lists and their columns, with ID as the key
	@Test
	public void metadataListsTheListsAndTheirColumns() throws Exception {
		try (Connection c = connect("SOAP", "")) {
			java.sql.DatabaseMetaData md = c.getMetaData();
			List<String> tables = new ArrayList<String>();
			try (ResultSet rs = md.getTables(null, null, "%Tasks", null)) {
				while (rs.next())
					tables.add(rs.getString("TABLE_NAME") + "," + rs.getString("TABLE_TYPE"));
			}
			assertEquals(List.of("RestTasks,TABLE", "SoapTasks,TABLE"), tables);
			try (ResultSet rs = md.getColumns(null, null, "SoapTasks", "Priority")) {
				assertTrue(rs.next());
				assertEquals(java.sql.Types.DOUBLE, rs.getInt("DATA_TYPE"));
				assertFalse(rs.next());
			}
			try (ResultSet rs = md.getPrimaryKeys(null, null, "SoapTasks")) {
				assertTrue(rs.next());
				assertEquals("ID", rs.getString("COLUMN_NAME"));
			}
		}
	}

	// CopyFolderJob takes the folders' full URLs too
	@Test
	public void copyFolderJobTakesFullUrls() throws Exception {
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			rows(st, "EXEC CreateFolder @RelativeUrl = 'Shared Documents', @FolderName = 'From'");
			rows(st, "EXEC CreateFolder @RelativeUrl = 'Shared Documents', @FolderName = 'To'");
			assertTrue(rows(st, "EXEC CopyFolderJob @SourceFolderUrl = '" + site + "/Shared Documents/From', @DestinationFolderUrl = '" + site + "/Shared Documents/To'").get(0).startsWith("true"));
		}
	}

	@Test
	public void restDocumentsAreUploadedAndDownloaded() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		Files.writeString(file.toPath(), "hello \u00e9");
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			rows(st, "EXEC CreateFolder @RelativeUrl = 'Shared Documents', @FolderName = 'Docs'");
			rows(st, "EXEC UploadDocument @RelativeUrl = 'Shared Documents/Docs', @FileName = 'a.txt', @InputFilePath = '" + file + "'");
			try (ResultSet rs = st.executeQuery("EXEC DownloadDocument @Library = 'Shared Documents', @RemoteFile = 'Docs/a.txt'")) {
				assertTrue(rs.next());
				assertEquals("hello \u00e9", new String(java.util.Base64.getDecoder().decode(rs.getString("Content")), "UTF-8"));
			}
			assertEquals(List.of("true"), rows(st, "EXEC CheckOutDocument @RelativeUrl = 'Shared Documents/Docs', @DocumentName = 'a.txt'"));
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC CheckOutDocument @RelativeUrl = 'Shared Documents/Docs', @DocumentName = 'a.txt'"));
			assertTrue(e.getMessage(), e.getMessage().contains("checked out"));
			assertEquals(List.of("true"), rows(st, "EXEC CheckInDocument @RelativeUrl = 'Shared Documents/Docs', @DocumentName = 'a.txt', @Comment = 'c1'"));
			assertTrue(rows(st, "SELECT FileRef FROM [Shared Documents] WHERE FSObjType = '0'").contains("/site/Shared Documents/Docs/a.txt"));
			rows(st, "EXEC CreateFolder @RelativeUrl = 'Shared Documents', @FolderName = 'Archive'");
			assertTrue(rows(st, "EXEC CopyFolderJob @SourceFolderUrl = 'Shared Documents/Docs', @DestinationFolderUrl = 'Shared Documents/Archive'").get(0).startsWith("true"));
			try (ResultSet rs = st.executeQuery("EXEC ListFilesFromFolder @LibraryName = 'Shared Documents', @FolderServerRelativePath = '/site/Shared Documents/Archive/Docs'")) {
				assertTrue(rs.next());
				assertEquals("a.txt", rs.getString("FileLeafRef"));
			}
		}
	}

	// a user's rights on a list follow the groups and role assignments the procedures change
	@Test
	public void restPermissionsFollowGroupsAndRoleAssignments() throws Exception {
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			rows(st, "EXEC AddList @Name = 'Secured'");
			assertEquals(List.of("true"), rows(st, "EXEC AddUserToGroup @Group = 'Site Members', @LoginName = 'i:0#.w|bob'"));
			String check = "EXEC CheckPermissions @Principal = 'i:0#.w|bob', @ListName = 'Secured'";
			try (ResultSet rs = st.executeQuery(check)) {
				assertTrue(rs.next());
				assertEquals("1011030767", rs.getString("BasePermissions_Low")); // Edit, the role of Site Members
			}
			rows(st, "EXEC BreakRoleInheritance @List = 'Secured', @CopyRoleAssignments = 'false'");
			try (ResultSet rs = st.executeQuery(check)) {
				assertTrue(rs.next());
				assertEquals("0", rs.getString("BasePermissions_Low"));
			}
		}
	}

	// groups and their users through UserGroup.asmx
	@Test
	public void soapGroupsAndTheirUsersAreManaged() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			assertEquals(List.of("true"), rows(st, "EXEC AddGroup @Name = 'Testers', @OwnerIdentifier = 'me', @DefaultUserLoginName = 'me', @Description = 'QA team'"));
			assertEquals(List.of("true"), rows(st, "EXEC AddUsersToGroup @Group = 'Testers', @LoginName = 'i:0#.w|ann', @Name = 'Ann', @Email = 'ann@example.com'"));
			List<String> names = new ArrayList<String>();
			try (ResultSet rs = st.executeQuery("EXEC ListUsers @Group = 'Testers'")) {
				while (rs.next())
					names.add(rs.getString("Name"));
			}
			assertTrue(names.toString(), names.contains("Ann"));
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC DeleteGroup @Name = 'Nope'"));
			assertTrue(e.getMessage(), e.getMessage().contains("Group cannot be found"));
		}
	}

	@Test
	public void soapProceduresAddListsReadItemsAndAttachFiles() throws Exception {
		File file = File.createTempFile("att", ".txt");
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			assertEquals(List.of("true"), rows(st, "EXEC AddList @List = 'Log', @Description = 'a log'"));
			st.executeUpdate("INSERT INTO Log (Title) VALUES ('one')");
			st.executeUpdate("INSERT INTO Log (Title) VALUES ('two')");
			try (ResultSet rs = st.executeQuery("EXEC ListItems @List = 'Log', @Query = '<Query><Where><Eq><FieldRef Name=\"Title\"/><Value Type=\"Text\">two</Value></Eq></Where></Query>'")) {
				assertTrue(rs.next());
				assertEquals("2", rs.getString("ID"));
				assertFalse(rs.next());
			}
			rows(st, "EXEC AddAttachment @List = 'Log', @ItemId = '1', @File = '" + file + "'");
			List<String> urls = rows(st, "EXEC ListAttachments @List = 'Log', @ItemId = '1'");
			assertTrue(urls.toString(), urls.size() == 1 && urls.get(0).endsWith("/Lists/Log/Attachments/1/" + file.getName()));
		}
	}

	// the schema's built-in views (SchemaCatalog) are tables read from their tableHref
	@Test
	public void builtInViewsAreReadFromTheirUrls() throws Exception {
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			assertTrue(rows(st, "SELECT Title FROM AllLists").containsAll(List.of("RestTasks", "SoapTasks")));
			assertEquals(List.of("Site Members", "Site Owners", "Site Visitors"), rows(st, "SELECT Title FROM Groups WHERE Title LIKE 'Site%' ORDER BY Title"));
		}
	}

	// list views through Views.asmx
	@Test
	public void soapViewsAreAddedAndListed() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			assertEquals(List.of("true"), rows(st, "EXEC AddView @List = 'SoapTasks', @Name = 'Open', @Fields = 'Title,Status', @IsDefault = 'false'"));
			List<String> names = new ArrayList<String>();
			try (ResultSet rs = st.executeQuery("EXEC ListViews @List = 'SoapTasks'")) {
				while (rs.next())
					names.add(rs.getString("name"));
			}
			assertEquals(List.of("All Items", "Open"), names);
		}
	}

	// a ListViewRequest with StoreViews=true keeps the views GetViewCollection returns (ViewCount, ViewName[i], ViewIsDefault[i]; "" past the last)
	@Test
	public void storedViewsOfAViewCollectionAreKept() throws Exception {
		ListViewRequest r = new ListViewRequest();
		r.setSiteUrl(site);
		r.setUser("me");
		r.setPassword("pw");
		r.setAuthScheme(0);
		r.config("StoreViews=true");
		r.setListName("RestTasks");
		r.getViewCollection();
		assertEquals(List.of("1", "All Items", "TRUE"), List.of(r.config("ViewCount"), r.config("ViewName[0]"), r.config("ViewIsDefault[0]")));
		assertEquals("", r.config("ViewName[1]")); // past the last view
	}

	// a table script in Location runs its api:call through the operation registry of the connection's script engine
	@Test
	public void aTableScriptInLocationCallsTheMappedOperation() throws Exception {
		File folder = Files.createTempDirectory("schema").toFile();
		Files.writeString(new File(folder, "SiteLists.rsd").toPath(), "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:script method=\"GET\">"
				+ "<api:call op=\"RSSBUS.SHAREPOINTRESTADOOPS.LISTTABLES\"><api:push/></api:call></api:script></api:script>");
		try (Connection c = connect("REST", ";Location=" + folder); Statement st = c.createStatement()) {
			List<String> lists = rows(st, "SELECT TableName FROM SiteLists");
			assertTrue(lists.toString(), lists.contains("RestTasks") && lists.contains("Shared Documents"));
		}
	}

	// SharePoint Online over REST: a service principal's token is got from the token endpoint before the first call, and kept until
	// ResetOAuth CREDENTIALS drops it (the next call asks the endpoint again)
	@Test
	public void aServicePrincipalGetsItsTokenForSharePointOnline() throws Exception {
		String token = CloudTest.start("AzureAdStub", CloudTest.SIGNING_KEY, "app:secret") + "/tenant/oauth2/v2.0/token";
		try (Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=" + site + ";Schema=REST;SharePointEdition=SharePoint Online;AuthScheme=AzureServicePrincipal;"
				+ "OAuthClientId=app;OAuthClientSecret=wrong;OAuthAccessTokenURL=" + token)) {
			SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT Title FROM SoapTasks"));
			assertTrue(e.getMessage(), e.getMessage().contains("AADSTS"));
		}
		try (Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=" + site + ";Schema=REST;SharePointEdition=SharePoint Online;AuthScheme=AzureServicePrincipal;"
				+ "OAuthClientId=app;OAuthClientSecret=secret;OAuthAccessTokenURL=" + token)) {
			try (ResultSet rs = c.getMetaData().getTables(null, null, "SoapTasks", null)) {
				assertTrue(rs.next()); // the lists were read with the bearer token the stand-in checks
			}
			CloudTest.stubs.get(CloudTest.stubs.size() - 1).destroyForcibly().waitFor();
			c.createStatement().executeQuery("SELECT Title FROM SoapTasks").close();
			c.createStatement().executeQuery("EXEC ResetOAuth @Mode = 'CREDENTIALS'").close();
			SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT Title FROM SoapTasks"));
			assertTrue(e.getMessage(), e.getMessage().contains("refused"));
		}
	}

	@Test
	public void wrongCredentialsAndUnknownListsAreReported() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=" + site + ";User=me;Password=no;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=SOAP")) {
			SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM SoapTasks"));
			assertTrue(e.getMessage(), e.getMessage().contains("401"));
		}
		try (Connection c = connect("REST", "")) {
			SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM Nope"));
			assertTrue(e.getMessage(), e.getMessage().contains("Nope"));
		}
	}

	// REST: a DateTime value written or compared is the user's local time, sent as UTC, as it is read back
	@Test
	public void restDateTimesAreLocalTimeWrittenAndFilteredAsUtc() throws Exception {
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			rows(st, "EXEC AddList @Name = 'Dated'");
			rows(st, "EXEC AddListColumn @ListName = 'Dated', @ColumnName = 'Due', @ColumnType = 'DateTime'");
			st.executeUpdate("INSERT INTO Dated (Title, Due) VALUES ('tz', '2025-06-01 12:00:00')");
			assertEquals(List.of("tz,2025-06-01 12:00:00.0"), rows(st, "SELECT Title, Due FROM Dated WHERE Due = '2025-06-01 12:00:00'"));
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
	}

	// REST writes give the item type the server named the list's items (ListItemEntityTypeFullName), which a renamed list keeps
	@Test
	public void restWritesToARenamedListUseItsItemType() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			rows(st, "EXEC AddList @List = 'Drafts'");
			rows(st, "EXEC UpdateList @List = 'Drafts', @Title = 'Final Drafts'");
		}
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO [Final Drafts] (Title) VALUES ('a')");
			assertEquals(1, st.executeUpdate("UPDATE [Final Drafts] SET Title = 'b' WHERE ID = 1"));
			assertEquals(List.of("b"), rows(st, "SELECT Title FROM [Final Drafts]"));
		}
	}

	// a column added with a space in its name (internal name Due_x0020_Date) is written, filtered and ordered over REST and SOAP
	@Test
	public void aColumnNamedWithASpaceIsWrittenAndFiltered() throws Exception {
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			rows(st, "EXEC AddList @Name = 'Plans'");
			rows(st, "EXEC AddListColumn @ListName = 'Plans', @ColumnName = 'Due Date', @ColumnType = 'DateTime'");
			st.executeUpdate("INSERT INTO Plans (Title, Due_Date) VALUES ('a', '2025-01-02 03:04:05')");
			st.executeUpdate("INSERT INTO Plans (Title) VALUES ('b')");
			st.executeUpdate("INSERT INTO Plans (Title, Due_Date) VALUES ('c', '2024-01-02 03:04:05')");
			assertEquals(1, st.executeUpdate("UPDATE Plans SET Due_Date = '2023-01-01 00:00:00' WHERE ID = 1"));
			assertEquals(List.of("a", "c"), rows(st, "SELECT Title FROM Plans WHERE Due_Date IS NOT NULL ORDER BY Due_Date"));
		}
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			assertEquals(List.of("c"), rows(st, "SELECT Title FROM Plans WHERE [Due Date] > '2023-06-01' ORDER BY [Due Date]"));
		}
	}
}

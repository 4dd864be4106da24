package RenvaNo;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.URL;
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

// List, column, role, user, cookie, permission and OAuth procedures through EXEC against the SharePoint and Azure AD stand-ins.
public class ProcedureTest {
	static String site, login;

	@BeforeClass
	public static void startStubs() throws Exception {
		site = CloudTest.start("SharePointStub", "me:pw", CloudTest.SIGNING_KEY, "Jobs=Hours:Number", "Kept=Hours:Number", "Secured=") + "/site";
		login = CloudTest.start("AzureAdStub", CloudTest.SIGNING_KEY, "app:secret");
	}

	@AfterClass
	public static void stopStubs() {
		CloudTest.stopStubs();
	}

	static Connection connect(String schema, String more) throws SQLException {
		return DriverManager.getConnection("jdbc:sharepoint:URL=" + site + ";User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=" + schema + more);
	}

	// the rows as "column=value" joined by ',' for the columns named
	static List<String> rows(Statement st, String sql, String... columns) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (String c : columns)
					row.append(row.length() > 0 ? "," : "").append(rs.getString(c));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	// AddList on a title in use fails with SharePoint's error and leaves that list and its items (both schemas); without a
	// name the first error is the one reported
	@Test
	public void addListOnAnExistingTitleKeepsTheList() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO Kept (Title, Hours) VALUES ('keep', 3)");
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC AddList @List = 'Kept'"));
			assertTrue(e.getMessage(), e.getMessage().contains("already exists"));
			assertEquals(List.of("keep"), rows(st, "SELECT Title FROM Kept", "Title"));
			e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC AddList @List = ''"));
			assertFalse(e.getMessage(), e.getMessage().contains("does not exist"));
		}
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			assertEquals(List.of("false"), rows(st, "EXEC AddList @Name = 'Kept'", "Success"));
			assertEquals(List.of("keep"), rows(st, "SELECT Title FROM Kept", "Title"));
		}
	}

	// UpdateListColumn changes what it is told (the display name) and keeps the column's type
	@Test
	public void updateListColumnKeepsTheColumnType() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			assertEquals(List.of("true"), rows(st, "EXEC UpdateListColumn @List = 'Jobs', @ColumnName = 'Hours', @DisplayName = 'Hours spent'", "Success"));
			try (ResultSet rs = c.getMetaData().getColumns(null, null, "Jobs", "Hours")) {
				assertTrue(rs.next());
				assertEquals(java.sql.Types.DOUBLE, rs.getInt("DATA_TYPE"));
			}
		}
	}

	// ListRoles gives each role's permissions as SharePoint's SPBasePermissions mask; AddRole sends permission names as that mask
	@Test
	public void rolesShowSharePointPermissionMasks() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			List<String> roles = rows(st, "EXEC ListRoles", "Name", "Permissions");
			assertTrue(roles.toString(), roles.contains("Read,206292848737") && roles.contains("Full Control,9223372036854775807"));
			rows(st, "EXEC AddRole @Name = 'Viewers', @Description = 'view only', @Permissions = 'ViewListItems, OpenItems, ViewVersions, ViewFormPages, Open, ViewPages, BrowseUserInfo, UseClientIntegration, UseRemoteAPIs'");
			rows(st, "EXEC AddRole @Name = 'Enumerators', @Description = 'e', @Permissions = 'EnumeratePermissions'");
			roles = rows(st, "EXEC ListRoles", "Name", "Permissions");
			assertTrue(roles.toString(), roles.contains("Viewers,206292848737") && roles.contains("Enumerators,4611686018427387904"));
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC AddRole @Name = 'Bad', @Permissions = 'ViewEverything'"));
			assertTrue(e.getMessage(), e.getMessage().contains("ViewEverything"));
		}
	}

	// roles are created, renamed (keeping what the call doesn't name, as a group does) and deleted; users are given a role, renamed, taken from the role and removed from the site
	@Test
	public void rolesAndUsersAreManaged() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			assertEquals(List.of("true"), rows(st, "EXEC AddRole @Name = 'Auditor', @Description = 'audits', @Permissions = 'ViewListItems'", "Success"));
			rows(st, "EXEC UpdateRole @OldName = 'Auditor', @Name = 'Auditors'"); // what the call doesn't name is kept
			assertTrue(rows(st, "EXEC ListRoles", "Name", "Description", "Permissions").contains("Auditors,audits,1"));
			rows(st, "EXEC UpdateGroup @OldName = 'Site Members', @Description = 'members'");
			assertTrue(rows(st, "EXEC ListGroups", "Name").contains("Site Members"));
			rows(st, "EXEC UpdateRole @OldName = 'Auditors', @Name = 'Auditors', @Description = 'audits all', @Permissions = 'ViewListItems, ViewVersions'");
			assertTrue(rows(st, "EXEC ListRoles", "Name", "Description", "Permissions").contains("Auditors,audits all,65"));
			rows(st, "EXEC AddUsersToRole @Role = 'Auditors', @LoginName = 'i:0#.w|ann', @Name = 'Ann', @Email = 'ann@example.com'");
			assertEquals(List.of("i:0#.w|ann,Ann"), rows(st, "EXEC ListUsers @Role = 'Auditors'", "LoginName", "Name"));
			rows(st, "EXEC UpdateUser @LoginName = 'i:0#.w|ann', @Name = 'Ann B', @Email = 'annb@example.com'");
			assertEquals(List.of("Ann B,annb@example.com"), rows(st, "EXEC ListUsers @Role = 'Auditors'", "Name", "Email"));
			rows(st, "EXEC DeleteUserFromRole @Role = 'Auditors', @LoginName = 'i:0#.w|ann'");
			assertEquals(List.of(), rows(st, "EXEC ListUsers @Role = 'Auditors'", "Name"));
			rows(st, "EXEC DeleteUser @LoginName = 'i:0#.w|ann'");
			assertFalse(rows(st, "EXEC ListUsers", "LoginName").contains("i:0#.w|ann"));
			rows(st, "EXEC DeleteRole @Name = 'Auditors'");
			assertFalse(rows(st, "EXEC ListRoles", "Name").contains("Auditors"));
		}
	}

	// a call's OUT marker needs no value and gives the output; a parameter set by name is the marker at its position among the
	// procedure's; the parameter metadata counts the markers
	@Test
	public void callsTakeOutMarkersAndNamedParameters() throws Exception {
		try (Connection c = connect("REST", ""); java.sql.CallableStatement call = c.prepareCall("{call CreateFolder(?, ?, ?)}")) {
			call.setString(1, "Shared Documents");
			call.setString(2, "Out");
			call.registerOutParameter(3, java.sql.Types.VARCHAR);
			call.execute();
			assertNotNull(call.getString(3));
			assertEquals(call.getString(3), call.getString("Id"));
		}
		for (String sql : new String[] { "{call CheckPermissions(?, ?)}", "EXEC CheckPermissions @ListName = ?, @Principal = ?" }) // a marker's name: its place, or @name = ?
			try (Connection c = connect("REST", ""); java.sql.CallableStatement call = c.prepareCall(sql)) {
				assertEquals(2, call.getParameterMetaData().getParameterCount());
				call.setString("Principal", "i:0#.w|me");
				call.setString("ListName", "Jobs");
				call.execute();
				assertEquals("true", call.getString("Success"));
			}
	}

	// an item's permissions (ListPermissions with @ItemId) are its role assignments: each member with its roles' mask
	@Test
	public void itemPermissionsAreListed() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO Secured (Title) VALUES ('secret')");
			rows(st, "EXEC AddUsersToRole @Role = 'Read', @LoginName = 'i:0#.w|rita', @Name = 'Rita'");
			List<String> members = rows(st, "EXEC ListPermissions @ObjectName = 'Secured', @ObjectType = 'List', @ItemId = '1'", "RoleName", "MemberIsUser", "Mask");
			assertTrue(members.toString(), members.contains("Site Visitors,false,138612833") && members.contains("i:0#.w|rita,true,138612833"));
		}
	}

	// REST BreakRoleInheritance without @CopyRoleAssignments copies none (SharePoint takes true or false only)
	@Test
	public void restBreakRoleInheritanceCopiesNoneByDefault() throws Exception {
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			assertEquals(List.of("true"), rows(st, "EXEC BreakRoleInheritance @List = 'Kept'", "Success"));
		}
	}

	// GetCookie logs in by forms authentication; its cookie is the session of a connection with AuthScheme=FORMS
	@Test
	public void getCookieGivesAFormsConnectionItsSession() throws Exception {
		String cookie;
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			assertEquals(List.of("FedAuth,PasswordNotMatch,null"), rows(st, "EXEC GetCookie @User = 'me', @Password = 'wrong'", "CookieName", "ErrorCode", "Cookie"));
			cookie = rows(st, "EXEC GetCookie @User = 'me', @Password = 'pw'", "Cookie").get(0);
		}
		String forms = "jdbc:sharepoint:URL=" + site + ";AuthScheme=FORMS;SharePointEdition=SharePoint OnPremise;Schema=SOAP;Cookies=";
		try (Connection c = DriverManager.getConnection(forms + cookie); Statement st = c.createStatement()) {
			assertEquals(1, rows(st, "SELECT COUNT(*) AS n FROM Jobs", "n").size());
		}
		try (Connection c = DriverManager.getConnection(forms + "FedAuth=forged"); Statement st = c.createStatement()) {
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT Title FROM Jobs"));
			assertTrue(e.getMessage(), e.getMessage().contains("401"));
		}
	}

	// GetOAuthAuthorizationURL and the token endpoint follow AzureEnvironment (a national cloud, or the address of a login
	// service) and ADFSServer; the code the login service gives for the URL is redeemed once by GetOAuthAccessToken, for a token the site takes
	@Test
	public void oauthFollowsAzureEnvironmentAndAdfs() throws Exception {
		String oauth = ";OAuthClientId=app;OAuthClientSecret=secret;CallbackURL=http://localhost:33333;AzureTenant=contoso";
		try (Connection c = connect("REST", oauth + ";AzureEnvironment=CHINA"); Statement st = c.createStatement()) {
			assertTrue(rows(st, "EXEC GetOAuthAuthorizationURL", "URL").get(0).startsWith("https://login.chinacloudapi.cn/contoso/oauth2/v2.0/authorize?client_id=app"));
		}
		for (String[] service : new String[][] { { ";AzureEnvironment=" + login, login + "/contoso/oauth2/v2.0/authorize?" }, { ";ADFSServer=" + login, login + "/adfs/oauth2/authorize?" } }) {
			String token;
			try (Connection c = connect("REST", oauth + service[0]); Statement st = c.createStatement()) {
				String url = rows(st, "EXEC GetOAuthAuthorizationURL @State = 's1'", "URL").get(0);
				assertTrue(url, url.startsWith(service[1]));
				HttpURLConnection signIn = (HttpURLConnection) new URL(url).openConnection();
				signIn.setInstanceFollowRedirects(false);
				String redirect = signIn.getHeaderField("Location");
				assertTrue(redirect, redirect.startsWith("http://localhost:33333?code=") && redirect.endsWith("&state=s1"));
				String code = redirect.replaceAll(".*code=([^&]*).*", "$1");
				token = rows(st, "EXEC GetOAuthAccessToken @OAuthVerifier = '" + code + "'", "OAuthAccessToken").get(0);
				SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC GetOAuthAccessToken @OAuthVerifier = '" + code + "'"));
				assertTrue(e.getMessage(), e.getMessage().contains("AADSTS70008"));
			}
			try (Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=" + site + ";Schema=REST;SharePointEdition=SharePoint Online;OAuthAccessToken=" + token);
					Statement st = c.createStatement()) {
				assertEquals(1, rows(st, "SELECT COUNT(*) AS n FROM Jobs", "n").size());
			}
		}
	}

	// testConnection (REST) reads the site: it fails with wrong credentials
	@Test
	public void restTestConnectionReadsTheSite() throws Exception {
		try (Connection c = connect("REST", "")) {
			c.unwrap(cdata.jdbc.sharepoint.SharePointConnection.class).testConnection();
		}
		try (Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=" + site + ";User=me;Password=bad;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=REST")) {
			Exception e = assertThrows(Exception.class, () -> c.unwrap(cdata.jdbc.sharepoint.SharePointConnection.class).testConnection());
			assertTrue(e.getMessage(), e.getMessage().contains("401"));
		}
	}

	// a procedure's result has exactly the outputs its script declares (null when unset), a user's script in Location that pushes
	// its item included (one without api:info is listed, and runs for EXEC only); getProcedureColumns shows its inputs with the
	// operation's required flags; ResetOAuth CREDENTIALS returns; CreateSchema without Location writes under the expanded default
	// folder; REST AddAttachment takes its name from InputFilePath
	@Test(timeout = 60000)
	public void proceduresHaveTheirDeclaredInputsAndOutputs() throws Exception {
		java.io.File folder = java.nio.file.Files.createTempDirectory("procs").toFile();
		java.nio.file.Files.writeString(new java.io.File(folder, "Greet.rsb").toPath(), "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"Greet\">"
				+ "<api:output name=\"Greeting\" type=\"string\"/></api:info><api:set attr=\"Greeting\" value=\"hi\"/><api:push/></api:script>");
		try (Connection c = connect("REST", ";Location=" + folder); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("EXEC Greet")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getMetaData().getColumnCount());
			assertEquals("hi", rs.getString("Greeting"));
		}
		java.nio.file.Files.writeString(new java.io.File(folder, "CreateSchema.rsb").toPath(), "<api:script xmlns:api=\"http://apiscript.com/ns?v1\">" // no api:info: runs only for EXEC
				+ "<api:call op=\"COREOPS.CREATESCHEMA\"><api:push/></api:call></api:script>");
		try (Connection c = connect("REST", ";Location=" + folder); Statement st = c.createStatement(); ResultSet rs = c.getMetaData().getProcedures(null, null, "CreateSchema")) {
			assertTrue(rs.next());
			st.executeQuery("EXEC CreateSchema @TableName = 'Jobs', @FileName = '" + new java.io.File(folder, "Listed.rsd") + "'").close();
			assertTrue(new java.io.File(folder, "Listed.rsd").isFile());
		}
		String home = System.getProperty("user.home");
		System.setProperty("user.home", folder.getPath());
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			try (ResultSet rs = st.executeQuery("EXEC AddList @Name = 'Declared'")) {
				assertTrue(rs.next());
				assertEquals(3, rs.getMetaData().getColumnCount());
				assertNull(rs.getString("ErrorCode"));
				assertEquals(Boolean.TRUE, rs.getObject("Success")); // typed as declared
			}
			st.executeQuery("EXEC ResetOAuth @Mode = 'CREDENTIALS'").close();
			st.executeQuery("EXEC CreateSchema @TableName = 'Declared'").close();
			assertTrue(new java.io.File(folder, "CData/SharePoint Data Provider/Schema/Declared.rsd").isFile());
		} finally {
			System.setProperty("user.home", home);
		}
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO Jobs (Title) VALUES ('before')");
			String id = rows(st, "SELECT ID FROM Jobs WHERE Title = 'before'", "ID").get(0);
			rows(st, "EXEC UpdateItem @List = 'Jobs', @ItemId = '" + id + "', @Name = 'Title', @Value = 'after'");
			assertEquals(List.of("after"), rows(st, "SELECT Title FROM Jobs WHERE ID = " + id, "Title"));
			java.io.File note = new java.io.File(folder, "note.txt"); // REST AddAttachment: the name is InputFilePath's without FileName
			java.nio.file.Files.writeString(note.toPath(), "n");
			try (Connection r = connect("REST", ""); Statement rest = r.createStatement()) {
				assertEquals(List.of("true"), rows(rest, "EXEC AddAttachment @ListTitle = 'Jobs', @ItemId = '" + id + "', @InputFilePath = '" + note + "'", "Success"));
				assertThrows(SQLException.class, () -> rest.executeQuery("EXEC AddAttachment @ListTitle = 'Jobs', @ItemId = '" + id + "', @Content = 'bg=='"));
			}
			assertEquals(List.of("http://127.0.0.1:" + new URL(site).getPort() + "/site/Lists/Jobs/Attachments/" + id + "/note.txt"), rows(st, "EXEC ListAttachments @List = 'Jobs', @ItemId = '" + id + "'", "URL"));
		}
		try (Connection c = connect("SOAP", ""); ResultSet rs = c.getMetaData().getProcedureColumns(null, null, "DeleteAttachment", null)) {
			List<String> columns = new ArrayList<String>();
			while (rs.next())
				columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getInt("COLUMN_TYPE") + ":" + rs.getInt("NULLABLE"));
			assertEquals(List.of("URL:1:0", "List:1:1", "Success:3:1"), columns);
		}
	}
}

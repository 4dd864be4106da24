package RenvaNo;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.sdk.OpenTelemetrySdk;
import io.opentelemetry.sdk.testing.exporter.InMemorySpanExporter;
import io.opentelemetry.sdk.trace.SdkTracerProvider;
import io.opentelemetry.sdk.trace.data.SpanData;
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Table reads page by page (PagingDataProvider, PagedListQuery) against the SharePoint stand-in, whose request log is kept here:
// a row limit stops the paging, each page is a span, pseudo columns reach the server, built-in views take their inputs.
public class PagingTest {
	static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	static Process stub;
	static String site;

	@BeforeClass
	public static void startStub() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SharePointStub.java", "" + port, "me:pw", CloudTest.SIGNING_KEY,
				"RestBig=Priority:Number", "SoapBig=Priority:Number").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
		assertTrue(out.readLine().contains("listening"));
		Thread reader = new Thread(() -> out.lines().forEach(log::add));
		reader.setDaemon(true);
		reader.start();
		site = "http://127.0.0.1:" + port + "/site";
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			for (int i = 1; i <= 30; i++) {
				st.executeUpdate("INSERT INTO SoapBig (Title, Priority) VALUES ('s" + i + "', " + i + ")");
				st.executeUpdate("INSERT INTO RestBig (Title, Priority) VALUES ('r" + i + "', " + i + ")");
			}
		}
	}

	@AfterClass
	public static void stopStub() {
		stub.destroy();
	}

	static Connection connect(String schema, String more) throws SQLException {
		return DriverManager.getConnection("jdbc:sharepoint:URL=" + site + ";User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=" + schema + more);
	}

	// the requests of the stand-in's log made while sql ran that read the list's items
	static List<String> itemReads(Statement st, String sql, List<String> rows) throws Exception {
		int before = log.size();
		rows.addAll(SharePointTest.rows(st, sql));
		Thread.sleep(200); // the log is read from the stand-in's output
		List<String> reads = new ArrayList<String>();
		for (String line : log.subList(before, log.size()))
			if (line.contains("GetListItems") || line.matches("(?i)GET .*/items\\b.*"))
				reads.add(line);
		return reads;
	}

	// TOP/LIMIT reads only the pages it needs; without a limit every page is read
	@Test
	public void aRowLimitStopsThePaging() throws Exception {
		for (String schema : new String[] { "SOAP", "REST" })
			try (Connection c = connect(schema, ";Pagesize=3"); Statement st = c.createStatement()) {
				String list = schema.equals("SOAP") ? "SoapBig" : "RestBig";
				List<String> rows = new ArrayList<String>();
				List<String> reads = itemReads(st, "SELECT TOP 4 Title FROM " + list + " ORDER BY ID", rows);
				assertEquals(4, rows.size());
				assertTrue(schema + " " + reads, reads.size() == (schema.equals("SOAP") ? 2 : 1));
				rows.clear();
				reads = itemReads(st, "SELECT Title FROM " + list, rows);
				assertEquals(30, rows.size());
				assertTrue(schema + " " + reads, reads.size() >= (schema.equals("SOAP") ? 10 : 1));
			}
	}

	// the SOAP pseudo columns are GetListItems' inputs: the rows are those the server selects by them
	@Test
	public void soapPseudoColumnsSelectTheRowsTheyName() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			assertEquals(List.of("s5"), SharePointTest.rows(st, "SELECT Title FROM SoapBig WHERE CAMLQuery = '<Query><Where><Eq><FieldRef Name=\"Priority\"/><Value Type=\"Number\">5</Value></Eq></Where></Query>'"));
			SharePointTest.rows(st, "EXEC AddView @List = 'SoapBig', @Name = 'Top', @Fields = 'Title', @Query = '<Where><Gt><FieldRef Name=\"Priority\"/><Value Type=\"Number\">28</Value></Gt></Where>'");
			String view = null;
			try (java.sql.ResultSet rs = st.executeQuery("EXEC ListViews @List = 'SoapBig'")) {
				while (rs.next())
					if ("Top".equals(rs.getString("Name")))
						view = rs.getString("viewid");
			}
			assertEquals(List.of("s29", "s30"), SharePointTest.rows(st, "SELECT Title FROM SoapBig WHERE ViewId = '" + view + "' ORDER BY Title"));
			try (Connection rest = connect("REST", "")) {
				SharePointTest.rows(rest.createStatement(), "EXEC CreateFolder @RelativeUrl = 'Shared Documents', @FolderName = 'Sub'");
				SharePointTest.rows(rest.createStatement(), "EXEC CreateFolder @RelativeUrl = 'Shared Documents/Sub', @FolderName = 'Deep'");
			}
			for (String file : new String[] { "top.txt", "Sub/a.txt", "Sub/Deep/b.txt" })
				SharePointTest.rows(st, "EXEC UploadDocument @Library = 'Shared Documents', @RemoteFile = '" + file + "', @Content = 'aGVsbG8='");
			assertEquals(List.of("a.txt"), SharePointTest.rows(st, "SELECT FileLeafRef FROM [Shared Documents] WHERE Subfolder = 'Sub' AND FSObjType = 0"));
			assertEquals(List.of("a.txt", "b.txt", "top.txt"), SharePointTest.rows(st, "SELECT FileLeafRef FROM [Shared Documents] WHERE Subfolder = '*' AND FSObjType = 0 ORDER BY FileLeafRef"));
			assertEquals(List.of("a.txt", "b.txt"), SharePointTest.rows(st, "SELECT FileLeafRef FROM [Shared Documents] WHERE QueryOptions = "
					+ "'<QueryOptions><Folder>Shared Documents/Sub</Folder><ViewAttributes Scope=\"Recursive\"/></QueryOptions>' AND FSObjType = 0 ORDER BY FileLeafRef"));
		}
	}

	// over REST they are refused with a message saying so
	@Test
	public void restRefusesTheSoapPseudoColumns() throws Exception {
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			SQLException e = assertThrows(SQLException.class, () -> SharePointTest.rows(st, "SELECT Title FROM RestBig WHERE CAMLQuery = '<Query/>'"));
			assertTrue(e.getMessage(), e.getMessage().contains("CAMLQuery") && e.getMessage().contains("Schema=REST"));
		}
	}

	// the built-in views that take inputs, over REST: a list's items, an item's attachments, the sites search finds, a list's items by its id
	@Test
	public void restViewsReadWithTheirInputs() throws Exception {
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			assertEquals(List.of("r3"), SharePointTest.rows(st, "SELECT Title FROM ListItems WHERE List = 'RestBig' AND ID = 3"));
			java.io.File file = new java.io.File(java.nio.file.Files.createTempDirectory("att").toFile(), "note.txt");
			java.nio.file.Files.writeString(file.toPath(), "hello");
			try (Connection soap = connect("SOAP", "")) {
				SharePointTest.rows(soap.createStatement(), "EXEC AddAttachment @List = 'RestBig', @ItemId = '2', @File = '" + file + "'");
			}
			assertEquals(List.of("note.txt"), SharePointTest.rows(st, "SELECT FileName FROM Attachments WHERE List = 'RestBig' AND ItemId = 2"));
			assertEquals(List.of("Site," + site, "Team Site," + site + "/team"), SharePointTest.rows(st, "SELECT Title, Path FROM Sites ORDER BY Title"));
			String id = SharePointTest.rows(st, "SELECT Id FROM AllLists WHERE Title = 'RestBig'").get(0); // a list's items by its id (SharePointListQuery)
			assertEquals(List.of("r1", "r2"), SharePointTest.rows(st, "SELECT Title FROM AllEvents WHERE EventListId = '" + id + "' AND Priority <= 2 ORDER BY ID"));
		}
	}

	// the REST list's columns are read from its Fields feed in JSON (RestFieldReader through FeedParser)
	@Test
	public void restColumnsComeFromTheFieldsFeed() throws Exception {
		try (Connection c = connect("REST", "")) {
			List<String> columns = new ArrayList<String>();
			try (java.sql.ResultSet rs = c.getMetaData().getColumns(null, null, "RestBig", null)) {
				while (rs.next())
					columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getString("TYPE_NAME"));
			}
			assertEquals(List.of("ID:INTEGER", "Title:VARCHAR", "Created:TIMESTAMP", "Modified:TIMESTAMP", "Priority:DOUBLE"), columns);
		}
	}

	// an application that registers an OpenTelemetry SDK before its first query (in a JVM of its own): one span per page fetched
	@Test
	public void eachPageFetchedIsASpan() throws Exception {
		Process app = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), PagingTest.class.getName(),
				site, "SELECT Title FROM SoapBig WHERE Priority <= 7").redirectErrorStream(true).start();
		List<String> lines = new ArrayList<String>();
		new BufferedReader(new InputStreamReader(app.getInputStream())).lines().forEach(lines::add);
		assertEquals(0, app.waitFor());
		assertEquals(lines.toString(), List.of("sharepoint.paging.nextpage 3", "sharepoint.paging.nextpage 3", "sharepoint.paging.nextpage 1"), lines.subList(lines.size() - 3, lines.size()));
		assertEquals(lines.toString(), 3, lines.stream().filter(line -> line.contains("nextpage")).count());
	}

	// the application of eachPageFetchedIsASpan: the spans of a query (args: site, sql) over SOAP with Pagesize=3
	public static void main(String[] args) throws Exception {
		InMemorySpanExporter spans = InMemorySpanExporter.create();
		OpenTelemetrySdk.builder().setTracerProvider(SdkTracerProvider.builder().addSpanProcessor(SimpleSpanProcessor.create(spans)).build()).buildAndRegisterGlobal();
		site = args[0];
		try (Connection c = connect("SOAP", ";Pagesize=3"); Statement st = c.createStatement()) {
			SharePointTest.rows(st, args[1]);
		}
		for (SpanData span : spans.getFinishedSpanItems())
			System.out.println(span.getName() + " " + span.getAttributes().get(AttributeKey.stringKey("page.size")));
	}
	// SOAP SELECT * names a list's data columns: its pseudo columns (ColumnCollector) only select rows
	@Test
	public void soapSelectStarGivesTheDataColumns() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement();
				java.sql.ResultSet rs = st.executeQuery("SELECT * FROM SoapBig WHERE CAMLQuery = '<Query><Where><Eq><FieldRef Name=\"Priority\"/><Value Type=\"Number\">5</Value></Eq></Where></Query>'")) {
			List<String> columns = new ArrayList<String>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				columns.add(rs.getMetaData().getColumnName(i));
			assertEquals(List.of("ID", "Created", "Modified", "Priority", "Title"), columns);
			assertTrue(rs.next() && "s5".equals(rs.getString("Title")) && !rs.next());
		}
	}

	// the schema's planner (SOAP SharePointQueryFilter, REST SharePointQueryHandler) decides what the server evaluates: all of a
	// query whose conditions compare columns with values; else only the conditions it can (the engine evaluates the query)
	@Test
	public void thePlannerDecidesWhatTheServerEvaluates() throws Exception {
		for (String schema : new String[] { "SOAP", "REST" })
			try (Connection c = connect(schema, ";Pagesize=3"); Statement st = c.createStatement()) {
				String sql = "SELECT TOP 2 Title FROM " + (schema.equals("SOAP") ? "SoapBig" : "RestBig") + " WHERE Priority > 20";
				List<String> rows = new ArrayList<String>();
				List<String> all = itemReads(st, sql + " ORDER BY ID", rows), part = itemReads(st, sql + " AND Title = Title ORDER BY ID", rows);
				assertEquals(4, rows.size());
				assertEquals(rows.get(0), rows.get(2));
				if (schema.equals("SOAP")) // WHERE FullClientFilter = 'true': the engine evaluates all of it
					assertEquals(List.of(1, 4, 10), List.of(all.size(), part.size(), itemReads(st, sql + " AND FullClientFilter = 'true'", rows).size()));
				else
					assertTrue(all + " " + part, all.get(0).contains("$orderby=ID&$top=2") && part.get(0).contains("Items?$filter=Priority%20gt%2020&$top=5000"));
			}
	}

	// a SOAP built-in table's rows are those the server selects by the inputs WHERE gives (which the rows then carry)
	@Test
	public void soapBuiltInTablesReadWithTheirInputs() throws Exception {
		try (Connection c = connect("SOAP", ""); Statement st = c.createStatement()) {
			java.io.File file = new java.io.File(java.nio.file.Files.createTempDirectory("att").toFile(), "n.txt");
			java.nio.file.Files.writeString(file.toPath(), "hello");
			SharePointTest.rows(st, "EXEC AddAttachment @List = 'SoapBig', @ItemId = '1', @File = '" + file + "'");
			SharePointTest.rows(st, "EXEC AddUsersToGroup @Group = 'Site Visitors', @LoginName = 'i:0#.w|me'");
			assertTrue(SharePointTest.rows(st, "SELECT Name FROM Groups WHERE UserLoginName = 'i:0#.w|me'").contains("Site Visitors"));
			assertEquals(List.of("i:0#.w|me"), SharePointTest.rows(st, "SELECT LoginName FROM Users WHERE [Group] = 'Site Visitors'"));
			assertEquals(List.of("Edit"), SharePointTest.rows(st, "SELECT Name FROM Roles WHERE Name = 'Edit'"));
			assertEquals(List.of(site + "/Lists/SoapBig/Attachments/1/n.txt"), SharePointTest.rows(st, "SELECT URL FROM Attachments WHERE List = 'SoapBig' AND ItemId = 1"));
		}
	}

	// REST ListItems reads the items of the list WHERE names: without it the error says so
	@Test
	public void restListItemsNeedsItsList() throws Exception {
		try (Connection c = connect("REST", ""); Statement st = c.createStatement()) {
			SQLException e = assertThrows(SQLException.class, () -> SharePointTest.rows(st, "SELECT * FROM ListItems"));
			assertTrue(e.getMessage(), e.getMessage().contains("A List must be specified"));
		}
	}
}

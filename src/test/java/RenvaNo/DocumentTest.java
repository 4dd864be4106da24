package RenvaNo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Document procedures with both schemas against the SharePoint stand-in (stubs/SharePointStub.java, started here): move and
// rename, check-out/in, copy, versions, chunked upload, attachments and folders.
public class DocumentTest {
	static String site;

	@BeforeClass
	public static void startStub() throws Exception {
		site = CloudTest.start("SharePointStub", "me:pw", CloudTest.SIGNING_KEY, "Notes=Status:Text,Picture:Thumbnail", "Shared Documents#Confidential") + "/site";
	}

	@AfterClass
	public static void stopStub() {
		CloudTest.stopStubs();
	}

	static Connection connect(String schema) throws SQLException {
		return DriverManager.getConnection("jdbc:sharepoint:URL=" + site + ";User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=" + schema);
	}

	// the values of a column of a procedure's or query's rows
	static List<String> column(Statement st, String sql, String column) throws SQLException {
		List<String> values = new ArrayList<String>();
		try (ResultSet rs = st.executeQuery(sql)) {
			while (rs.next())
				values.add(rs.getString(column));
		}
		return values;
	}

	static File temp(String text) throws Exception {
		File file = File.createTempFile("doc", ".txt");
		Files.writeString(file.toPath(), text);
		return file;
	}

	static List<String> files(Statement st) throws SQLException {
		return column(st, "SELECT FileRef FROM [Shared Documents] WHERE FSObjType = '0'", "FileRef");
	}

	// MoveAttachmentOrDocument and RenameAttachmentOrDocument (MOVEDOCUMENTORATTACHMENT: UpdateListItems Cmd="Move") move a document
	// and an item's attachment
	@Test
	public void soapMoveAndRenameMoveDocumentsAndAttachments() throws Exception {
		try (Connection c = connect("SOAP"); Statement st = c.createStatement()) {
			st.executeQuery("EXEC AddFolder @Library = 'Shared Documents', @Name = 'Moved'").close();
			assertEquals(List.of("true"), column(st, "EXEC UploadDocument @Library = 'Shared Documents', @RemoteFile = 'm.txt', @Content = 'aGVsbG8='", "Success"));
			assertEquals(List.of("true"), column(st, "EXEC MoveAttachmentOrDocument @List = 'Shared Documents', @SourceFileURL = '" + site + "/Shared Documents/m.txt', @DestinationFolderURL = '" + site + "/Shared Documents/Moved'", "Success"));
			assertEquals(List.of("true"), column(st, "EXEC RenameAttachmentOrDocument @List = 'Shared Documents', @SourceFileURL = '" + site + "/Shared Documents/Moved/m.txt', @NewFileName = 'n.txt'", "Success"));
			List<String> files = files(st);
			assertTrue(files.toString(), files.contains("site/Shared Documents/Moved/n.txt") && !files.contains("site/Shared Documents/m.txt"));
			st.executeUpdate("INSERT INTO Notes (Title) VALUES ('from')");
			st.executeUpdate("INSERT INTO Notes (Title) VALUES ('to')");
			String from = column(st, "SELECT ID FROM Notes WHERE Title = 'from'", "ID").get(0), to = column(st, "SELECT ID FROM Notes WHERE Title = 'to'", "ID").get(0);
			File att = temp("note");
			st.executeQuery("EXEC AddAttachment @List = 'Notes', @ItemId = '" + from + "', @File = '" + att + "'").close();
			String url = site + "/Lists/Notes/Attachments/";
			assertEquals(List.of("true"), column(st, "EXEC MoveAttachmentOrDocument @List = 'Notes', @SourceFileURL = '" + url + from + "/" + att.getName() + "', @DestinationFolderURL = '" + url + to + "'", "Success"));
			assertEquals(List.of("true"), column(st, "EXEC RenameAttachmentOrDocument @List = 'Notes', @SourceFileURL = '" + url + to + "/" + att.getName() + "', @NewFileName = 'b.txt'", "Success"));
			assertEquals(List.of(), column(st, "EXEC ListAttachments @List = 'Notes', @ItemId = '" + from + "'", "URL"));
			assertEquals(List.of(url + to + "/b.txt"), column(st, "EXEC ListAttachments @List = 'Notes', @ItemId = '" + to + "'", "URL"));
		}
	}

	static String base64(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes());
	}

	static String content(Statement st, String sql) throws SQLException {
		return new String(java.util.Base64.getDecoder().decode(column(st, sql, "Content").get(0)));
	}

	// check-out, discard, check-in, versions (an older version downloaded), a server-side copy (Copy.asmx) and delete of a document
	@Test
	public void soapDocumentsAreCheckedOutVersionedCopiedAndDeleted() throws Exception {
		try (Connection c = connect("SOAP"); Statement st = c.createStatement()) {
			String doc = "@Library = 'Shared Documents', @RemoteFile = 'v.txt'";
			st.executeQuery("EXEC UploadDocument " + doc + ", @Content = '" + base64("one") + "', @Comment = 'first'").close();
			st.executeQuery("EXEC UploadDocument " + doc + ", @Content = '" + base64("two") + "', @Comment = 'second'").close();
			assertEquals(List.of("true"), column(st, "EXEC CheckOutDocument " + doc, "Success"));
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC CheckOutDocument " + doc));
			assertTrue(e.getMessage(), e.getMessage().contains("is checked out for editing"));
			assertEquals(List.of("true"), column(st, "EXEC DiscardCheckOutDocument " + doc, "Success"));
			e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC DiscardCheckOutDocument " + doc));
			assertTrue(e.getMessage(), e.getMessage().contains("is not checked out"));
			st.executeQuery("EXEC CheckOutDocument " + doc).close();
			assertEquals(List.of("true"), column(st, "EXEC CheckInDocument " + doc + ", @Comment = 'third'", "Success"));
			assertEquals(List.of("third", "second", "first"), column(st, "EXEC ListVersions " + doc, "comments"));
			assertEquals("one", content(st, "EXEC DownloadDocument " + doc + ", @Version = '1.0'"));
			assertEquals("two", content(st, "EXEC DownloadDocument " + doc));
			String copy = "EXEC CopyDocument @SourceFileURL = '" + site + "/Shared Documents/v.txt', @DestinationFileURL = '" + site + "/Shared Documents/Nowhere/w.txt'";
			e = assertThrows(SQLException.class, () -> st.executeQuery(copy));
			assertTrue(e.getMessage(), e.getMessage().contains("File Not Found."));
			assertEquals(List.of("true"), column(st, copy.replace("Nowhere/", ""), "Success"));
			assertEquals(List.of("true"), column(st, "EXEC DeleteDocument " + doc, "Success"));
			List<String> files = files(st);
			assertTrue(files.toString(), files.contains("site/Shared Documents/w.txt") && !files.contains("site/Shared Documents/v.txt"));
		}
	}

	// a VersionListener given to SharePointFileClient hears each version listVersions reads: the file, its label, author, size, URL and comment
	@Test
	public void listVersionsTellsItsListenerEachVersion() throws Exception {
		try (Connection c = connect("SOAP"); Statement st = c.createStatement()) {
			st.executeQuery("EXEC UploadDocument @Library = 'Shared Documents', @RemoteFile = 'heard.txt', @Content = '" + base64("one") + "', @Comment = 'first'").close();
		}
		List<String> heard = new ArrayList<String>();
		SharePointFileClient client = new SharePointFileClient((VersionListener) (fileName, version, modifiedBy, size, source, comments)
				-> heard.add(fileName + "," + version + "," + modifiedBy + "," + size + "," + source + "," + comments));
		client.setSiteUrl(site);
		client.setUser("me");
		client.setPassword("pw");
		client.setAuthScheme(0);
		client.setLibrary("Shared Documents");
		client.listVersions("heard.txt");
		assertEquals(List.of("heard.txt," + client.getVersionLabel(0) + "," + client.getVersionCreatedBy(0) + ",3," + client.getVersionUrl(0) + ",first"), heard);
	}

	// a failed AddAttachment raises the server's message (a name in use) or the missing local file's
	@Test
	public void soapAddAttachmentRaisesTheServersMessage() throws Exception {
		try (Connection c = connect("SOAP"); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO Notes (Title) VALUES ('errors')");
			String id = column(st, "SELECT ID FROM Notes WHERE Title = 'errors'", "ID").get(0);
			File att = temp("x");
			String add = "EXEC AddAttachment @List = 'Notes', @ItemId = '" + id + "', @File = '" + att + "'";
			assertEquals(List.of("true"), column(st, add, "Success"));
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery(add));
			assertTrue(e.getMessage(), e.getMessage().contains("The specified name is already in use."));
			e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC AddAttachment @List = 'Notes', @ItemId = '" + id + "', @File = '" + att + ".missing'"));
			assertTrue(e.getMessage(), e.getMessage().contains(".missing"));
		}
	}

	// a file larger than @ChunkSize (MB) goes up in chunks and downloads byte-identical: REST start/continue/finish upload, SOAP
	// SharePointFileUpload (CSOM StartUpload/ContinueUpload/FinishUpload with a form digest; here to the root site); a bound @Content
	// (setBytes, setBinaryStream) uploads those bytes
	@Test
	public void chunkedUploadsDownloadByteIdentical() throws Exception {
		byte[] data = new byte[2 * 1024 * 1024 + 12345];
		new java.util.Random(7).nextBytes(data);
		File file = File.createTempFile("big", ".bin");
		Files.write(file.toPath(), data);
		try (Connection c = connect("REST"); Statement st = c.createStatement()) {
			assertEquals(List.of("true"), column(st, "EXEC UploadDocument @RelativeUrl = 'Shared Documents', @FileName = 'big.bin', @InputFilePath = '" + file + "', @ChunkSize = '1'", "Success"));
			assertArrayEquals(data, java.util.Base64.getDecoder().decode(column(st, "EXEC DownloadDocument @Library = 'Shared Documents', @RemoteFile = 'big.bin'", "Content").get(0)));
			try (PreparedStatement ps = c.prepareStatement("EXEC UploadDocument @RelativeUrl = 'Shared Documents', @FileName = 'bound.bin', @Content = ?")) {
				ps.setBytes(1, java.util.Arrays.copyOf(data, 300));
				ps.executeQuery().close();
			}
			assertArrayEquals(java.util.Arrays.copyOf(data, 300), java.util.Base64.getDecoder().decode(column(st, "EXEC DownloadDocument @Library = 'Shared Documents', @RemoteFile = 'bound.bin'", "Content").get(0)));
		}
		try (Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=" + site.replaceFirst("/site$", "") + ";User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=SOAP"); Statement st = c.createStatement()) {
			assertEquals(List.of("true"), column(st, "EXEC UploadDocument @Library = 'Shared Documents', @RemoteFile = 'big2.bin', @LocalFile = '" + file + "', @ChunkSize = '1'", "Success"));
			assertArrayEquals(data, java.util.Base64.getDecoder().decode(column(st, "EXEC DownloadDocument @Library = 'Shared Documents', @RemoteFile = 'big2.bin'", "Content").get(0)));
			try (PreparedStatement ps = c.prepareStatement("EXEC UploadDocument @Library = 'Shared Documents', @RemoteFile = 'bound2.bin', @Content = ?")) {
				ps.setBinaryStream(1, new java.io.ByteArrayInputStream(data, 0, 300));
				ps.executeQuery().close();
			}
			assertArrayEquals(java.util.Arrays.copyOf(data, 300), java.util.Base64.getDecoder().decode(column(st, "EXEC DownloadDocument @Library = 'Shared Documents', @RemoteFile = 'bound2.bin'", "Content").get(0)));
		}
	}

	// REST: move, rename, copy, check-out and discard of a document and move of an attachment (paths with the site's), an image column's picture (AddImage) and a
	// document's sensitivity label (its library's)
	@Test
	public void restMoveRenameImageAndSensitivityLabel() throws Exception {
		try (Connection c = connect("REST"); Statement st = c.createStatement()) {
			st.executeQuery("EXEC CreateFolder @RelativeUrl = 'Shared Documents', @FolderName = 'RestMoved'").close();
			st.executeQuery("EXEC UploadDocument @RelativeUrl = 'Shared Documents', @FileName = 'r.txt', @InputFilePath = '" + temp("r") + "'").close();
			assertEquals(List.of("true"), column(st, "EXEC MoveAttachmentOrDocument @SourceFileRelativeUrl = 'Shared Documents/r.txt', @DestinationFileRelativeUrl = 'Shared Documents/RestMoved/r.txt'", "Success"));
			assertEquals(List.of("true"), column(st, "EXEC RenameAttachmentOrDocument @SourceFileRelativeUrl = 'Shared Documents/RestMoved/r.txt', @NewFileName = 's.txt'", "Success"));
			assertEquals(List.of("true"), column(st, "EXEC CopyDocument @SourceFileRelativeUrl = 'Shared Documents/RestMoved/s.txt', @DestinationFileRelativeUrl = 'Shared Documents/RestMoved/t.txt'", "Success"));
			String doc = "@RelativeUrl = 'Shared Documents/RestMoved', @DocumentName = 't.txt'";
			assertEquals(List.of("true"), column(st, "EXEC CheckOutDocument " + doc, "Success"));
			assertEquals(List.of("true"), column(st, "EXEC DiscardCheckOutDocument " + doc, "Success"));
			assertEquals(List.of("s.txt", "t.txt"), column(st, "EXEC ListFilesFromFolder @LibraryName = 'Shared Documents', @FolderServerRelativePath = '/site/Shared Documents/RestMoved'", "FileLeafRef"));
			try (ResultSet rs = st.executeQuery("EXEC GetFileSensitivityLabel @RelativePath = 'Shared Documents/RestMoved/s.txt'")) {
				assertTrue(rs.next());
				assertEquals(rs.getString("ErrorMessage"), "Confidential", rs.getString("LabelName"));
				assertEquals(java.util.UUID.nameUUIDFromBytes("Confidential".getBytes()).toString(), rs.getString("LabelId"));
			}
			String listed = column(st, "EXEC ListFilesFromFolder @LibraryName = 'Shared Documents', @FolderServerRelativePath = '/site/Shared Documents/RestMoved'", "UniqueId").get(0);
			assertEquals(List.of("Confidential"), column(st, "EXEC GetFileSensitivityLabel @UniqueId = '" + listed + "'", "LabelName")); // the UniqueId ListFilesFromFolder gives
			st.executeUpdate("INSERT INTO Notes (Title) VALUES ('picture')");
			String id = column(st, "SELECT ID FROM Notes WHERE Title = 'picture'", "ID").get(0);
			File png = File.createTempFile("pic", ".png");
			assertEquals(List.of("true"), column(st, "EXEC AddImage @ListName = 'Notes', @ItemId = '" + id + "', @FileName = 'p.png', @InputFilePath = '" + png + "', @ColumnInternalName = 'Picture'", "Success"));
			assertTrue(column(st, "SELECT Picture FROM Notes WHERE ID = " + id, "Picture").get(0).contains("/site/Site Assets/Lists/"));
			column(st, "EXEC AddImage @ListName = 'Notes', @ItemId = '" + id + "', @InputFilePath = '" + png + "', @ColumnInternalName = 'Picture'", "Success"); // named as the input file
			assertTrue(column(st, "SELECT Picture FROM Notes WHERE ID = " + id, "Picture").get(0).contains("/" + png.getName()));
			st.executeQuery("EXEC UploadDocument @RelativeUrl = 'Site Assets', @FileName = 'a.txt', @InputFilePath = '" + temp("a") + "'").close(); // 'Site...' is no path in the site /site
			try (ResultSet rs = st.executeQuery("EXEC GetFileSensitivityLabel @RelativePath = 'Site Assets/a.txt'")) {
				assertTrue(rs.next());
				assertNull(rs.getString("ErrorMessage"));
			}
			st.executeQuery("EXEC AddAttachment @ListTitle = 'Notes', @ItemId = '" + id + "', @FileName = 'a.txt', @InputFilePath = '" + temp("a") + "'").close();
			assertEquals(List.of("true"), column(st, "EXEC RenameAttachmentOrDocument @SourceFileRelativeUrl = 'Lists/Notes/Attachments/" + id + "/a.txt', @NewFileName = 'b.txt'", "Success"));
			assertEquals("a", content(st, "EXEC DownloadAttachment @URL = '" + site + "/Lists/Notes/Attachments/" + id + "/b.txt'"));
		}
	}

	// SOAP chunked upload of a file of a whole number of chunks still sends FinishUpload
	@Test
	public void soapChunkedUploadOfWholeChunks() throws Exception {
		byte[] data = new byte[2 * 1024 * 1024];
		new java.util.Random(3).nextBytes(data);
		File file = File.createTempFile("whole", ".bin");
		Files.write(file.toPath(), data);
		try (Connection c = DriverManager.getConnection("jdbc:sharepoint:URL=" + site.replaceFirst("/site$", "") + ";User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=SOAP"); Statement st = c.createStatement()) {
			st.executeQuery("EXEC UploadDocument @Library = 'Shared Documents', @RemoteFile = 'whole.bin', @LocalFile = '" + file + "', @ChunkSize = '1'").close();
			assertArrayEquals(data, java.util.Base64.getDecoder().decode(column(st, "EXEC DownloadDocument @Library = 'Shared Documents', @RemoteFile = 'whole.bin'", "Content").get(0)));
		}
	}

	// SOAP AddFolder, and ListDocuments of a subfolder named in the library (Library/Folder) or by @Subfolder
	@Test
	public void soapListDocumentsOfASubfolder() throws Exception {
		try (Connection c = connect("SOAP"); Statement st = c.createStatement()) {
			assertEquals(List.of("true"), column(st, "EXEC AddFolder @Library = 'Shared Documents', @Name = 'Sub'", "Success"));
			st.executeQuery("EXEC UploadDocument @Library = 'Shared Documents', @RemoteFile = 'Sub/in.txt', @Content = '" + base64("in") + "'").close();
			st.executeQuery("EXEC UploadDocument @Library = 'Shared Documents', @RemoteFile = 'out.txt', @Content = '" + base64("out") + "'").close();
			assertEquals(List.of("in.txt"), column(st, "EXEC ListDocuments @Library = 'Shared Documents/Sub'", "filename"));
			assertEquals(List.of("in.txt"), column(st, "EXEC ListDocuments @Library = 'Shared Documents', @Subfolder = 'Sub'", "filename"));
		}
	}

	// the documented calls work with their declared inputs: Content uploads (REST UploadDocument, SOAP AddAttachment), DeleteAttachment
	// takes the URL alone, DownloadAttachment names its missing URL, CheckInDocument checks a local file's bytes in, REST DeleteDocument
	// deletes RelativePath; a move of a missing file is not a success
	@Test
	public void proceduresWorkWithTheirDeclaredInputs() throws Exception {
		try (Connection c = connect("REST"); Statement st = c.createStatement()) {
			assertEquals(List.of("true"), column(st, "EXEC UploadDocument @RelativeUrl = 'Shared Documents', @FileName = 'c.txt', @Content = '" + base64("cc") + "'", "Success"));
			assertEquals("cc", content(st, "EXEC DownloadDocument @Library = 'Shared Documents', @RemoteFile = 'c.txt'"));
			SQLException none = assertThrows(SQLException.class, () -> st.executeQuery("EXEC UploadDocument @RelativeUrl = 'Shared Documents', @FileName = 'e.txt'"));
			assertTrue(none.getMessage(), none.getMessage().endsWith("Either InputFilePath or Content is required."));
			st.executeQuery("EXEC DeleteDocument @RelativePath = 'Shared Documents/c.txt'").close();
			assertFalse(files(st).contains("site/Shared Documents/c.txt"));
		}
		try (Connection c = connect("SOAP"); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO Notes (Title) VALUES ('declared')");
			String id = column(st, "SELECT ID FROM Notes WHERE Title = 'declared'", "ID").get(0), url = site + "/Lists/Notes/Attachments/" + id + "/d.txt";
			st.executeQuery("EXEC AddAttachment @List = 'Notes', @ItemId = '" + id + "', @FileName = 'd.txt', @Content = '" + base64("dd") + "'").close();
			assertEquals("dd", content(st, "EXEC DownloadAttachment @URL = '" + url + "'"));
			assertEquals(List.of("true"), column(st, "EXEC DeleteAttachment @URL = '" + url + "'", "Success"));
			assertEquals(List.of(), column(st, "EXEC ListAttachments @List = 'Notes', @ItemId = '" + id + "'", "URL"));
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC DownloadAttachment"));
			assertTrue(e.getMessage(), e.getMessage().contains("The input 'URL' is required."));
			String doc = "@Library = 'Shared Documents', @RemoteFile = 'in.txt'";
			st.executeQuery("EXEC UploadDocument " + doc + ", @Content = '" + base64("old") + "'").close();
			st.executeQuery("EXEC CheckOutDocument " + doc).close();
			assertEquals(List.of("true"), column(st, "EXEC CheckInDocument " + doc + ", @LocalFile = '" + temp("new") + "'", "Success"));
			assertEquals("new", content(st, "EXEC DownloadDocument " + doc));
			String move = "EXEC MoveAttachmentOrDocument @List = 'Shared Documents', @SourceFileURL = '" + site + "/Shared Documents/none.txt', @DestinationFolderURL = '" + site + "/Shared Documents'";
			try {
				assertEquals(List.of("false"), column(st, move, "Success"));
			} catch (SQLException failed) {
				assertTrue(failed.getMessage(), failed.getMessage().contains("File Not Found."));
			}
		}
	}
}

package RenvaNo;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The MySQL remoting daemon, started from its command line, serving a MySQL client (Connector/J) the SharePoint stand-in's lists.
public class RemotingTest {
	static Process daemon;
	static String url;

	@BeforeClass
	public static void startDaemon() throws Exception {
		String site = CloudTest.start("SharePointStub", "me:pw", CloudTest.SIGNING_KEY, "Books=Pages:Number") + "/site";
		File config = File.createTempFile("daemon", ".properties");
		Files.writeString(config.toPath(), "connectionstring=URL=" + site + ";User=me;Password=pw;AuthScheme=Basic;SharePointEdition=SharePoint OnPremise;Schema=REST\nuser.alice=secret\n");
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		daemon = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "RenvaNo.MySqlRemotingDaemon",
				"--config", config.getPath(), "--port", "" + port).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(daemon.getInputStream()));
		for (String line = out.readLine(); !line.contains("Local port"); line = out.readLine())
			assertNotNull("the daemon did not start", line);
		Thread drain = new Thread(() -> out.lines().count());
		drain.setDaemon(true);
		drain.start();
		url = "jdbc:mysql://127.0.0.1:" + port + "/?useSSL=false&allowPublicKeyRetrieval=true";
	}

	@AfterClass
	public static void stop() {
		daemon.destroy();
		CloudTest.stopStubs();
	}

	@Test
	public void aMySqlClientReadsAndWritesListsThroughTheDaemon() throws Exception {
		try (Connection c = DriverManager.getConnection(url, "alice", "secret"); Statement st = c.createStatement()) {
			assertEquals(1, st.executeUpdate("INSERT INTO Books (Title, Pages) VALUES ('Dune', 412)"));
			try (ResultSet rs = st.executeQuery("SELECT Title, Pages FROM Books WHERE Pages > 100")) {
				assertTrue(rs.next());
				assertEquals("Dune", rs.getString(1));
				assertEquals(412, rs.getInt(2));
				assertFalse(rs.next());
			}
			try (ResultSet rs = st.executeQuery("SELECT 1 + 2")) {
				assertTrue(rs.next());
				assertEquals(3, rs.getInt(1));
			}
			try (ResultSet rs = st.executeQuery("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Books' AND COLUMN_KEY = 'PRI'")) {
				assertTrue(rs.next());
				assertEquals("ID", rs.getString(1));
			}
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Nope"));
			assertTrue(e.getMessage(), e.getMessage().contains("Nope"));
		}
		assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "alice", "wrong"));
	}
}

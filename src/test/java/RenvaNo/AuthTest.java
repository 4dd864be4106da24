package RenvaNo;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Each AuthScheme of a SOAP connection against the SharePoint stand-in, which prints the scheme it checked ("auth SCHEME USER").
public class AuthTest {
	static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	static final List<Process> stubs = new ArrayList<Process>();
	static String server;

	// the stand-in in its own JVM with the given -D options and Bouncy Castle (NTLM's MD4) on its class path; its lines go to log
	static String start(String... options) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				org.bouncycastle.crypto.digests.MD4Digest.class.getProtectionDomain().getCodeSource().getLocation().getPath()));
		command.addAll(List.of(options));
		command.addAll(List.of("stubs/SharePointStub.java", "" + port, "me:pw", CloudTest.SIGNING_KEY, "Tasks=Status:Text"));
		Process stub = new ProcessBuilder(command).redirectErrorStream(true).start();
		stubs.add(stub);
		BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
		String line = out.readLine();
		assertTrue("the stand-in did not start: " + line, line != null && line.contains("listening"));
		Thread reader = new Thread(() -> out.lines().forEach(log::add));
		reader.setDaemon(true);
		reader.start();
		return "http://127.0.0.1:" + port;
	}

	@BeforeClass
	public static void startStub() throws Exception {
		server = start("-Dsharepoint.anonymous=/public");
	}

	@AfterClass
	public static void stopStubs() {
		stubs.forEach(Process::destroy);
	}

	static String url(String site, String settings) {
		return "jdbc:sharepoint:URL=" + site + ";SharePointEdition=SharePoint OnPremise;Schema=SOAP;" + settings;
	}

	// the list's rows read with the connection settings at /site, and the schemes the stand-in logged for them
	static List<String> read(String settings) throws Exception {
		return read(server + "/site", settings);
	}

	static List<String> read(String site, String settings) throws Exception {
		int from = log.size();
		try (Connection c = DriverManager.getConnection(url(site, settings)); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM Tasks")) {
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
		}
		List<String> schemes = new ArrayList<String>();
		synchronized (log) {
			for (String line : log.subList(from, log.size()))
				if (line.startsWith("auth ") && !schemes.contains(line))
					schemes.add(line);
		}
		return schemes;
	}

	// the SQLState and message of the error of a read with the connection settings
	static String refused(String settings) {
		return refused(server + "/site", settings);
	}

	static String refused(String site, String settings) {
		SQLException e = assertThrows(SQLException.class, () -> read(site, settings));
		return e.getSQLState() + " " + e.getMessage();
	}

	// Digest answers the stand-in's challenge with the RFC 7616 SHA-256 response; a wrong password is refused
	@Test
	public void digest() throws Exception {
		assertEquals(List.of("auth Digest me"), read("AuthScheme=DIGEST;User=me;Password=pw"));
		String e = refused("AuthScheme=DIGEST;User=me;Password=bad");
		assertTrue(e, e.contains("HTTP error 401 (the server did not accept the credentials of me)"));
	}

	// NONE sends no credentials: a site that lets anonymous users in answers, another refuses
	@Test
	public void none() throws Exception {
		assertEquals(List.of("auth None "), read(server + "/public", "AuthScheme=NONE"));
		String e = refused("AuthScheme=NONE");
		assertTrue(e, e.contains("HTTP error 401"));
	}

	// FORMS logs in at Authentication.asmx with the user and password once a connection: the session cookie authenticates
	// the requests of its statements (Lists.asmx, UserGroup.asmx); a wrong password is refused as 28000
	@Test
	public void forms() throws Exception {
		assertEquals(List.of("auth Forms "), read("AuthScheme=FORMS;User=me;Password=pw"));
		int from = log.size();
		try (Connection c = DriverManager.getConnection(url(server + "/site", "AuthScheme=FORMS;User=me;Password=pw")); Statement st = c.createStatement()) {
			st.executeQuery("SELECT COUNT(*) FROM Tasks").close();
			st.executeQuery("EXEC ListUsers").close();
		}
		for (long end = System.currentTimeMillis() + 5000; log.stream().skip(from).noneMatch(l -> l.contains("GetUserCollectionFromSite")) && System.currentTimeMillis() < end; )
			Thread.sleep(50);
		assertEquals(1, log.stream().skip(from).filter(l -> l.contains("Authentication.asmx")).count());
		String e = refused("AuthScheme=FORMS;User=me;Password=bad");
		assertTrue(e, e.startsWith("28000 ") && e.contains("Forms authentication of the user me failed: PasswordNotMatch"));
	}

	// NTLM sends the negotiate message up front (PreAuthenticate) and answers the challenge with the NTLMv2 response of the
	// domain user; a wrong password is refused
	@Test
	public void ntlm() throws Exception {
		assertEquals(List.of("auth NTLM CORP\\me"), read("AuthScheme=NTLM;User=CORP\\me;Password=pw"));
		String e = refused("AuthScheme=NTLM;User=CORP\\me;Password=bad");
		assertTrue(e, e.contains("HTTP error 401"));
	}

	// NEGOTIATE against a KDC of its own (stubs/kdc.sh): the Kerberos login of the user with a keytab lets
	// SharePointConnection.run() get the token for HTTP@localhost, which the requests carry and the stand-in accepts with its
	// keytab (KERBEROSDELEGATION, sent as PROPRIETARY, too: here with the user's password); an unknown user or a wrong password
	// fails at the login (28000)
	@Test
	public void negotiate() throws Exception {
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("kdc");
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process kdc = new ProcessBuilder("bash", "stubs/kdc.sh", dir + "/realm", "" + port).redirectErrorStream(true).redirectOutput(dir.resolve("kdc.out").toFile()).start();
		try {
			for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(200)) {
				try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
					break;
				} catch (java.io.IOException e) {
					assertTrue("the KDC did not start: " + java.nio.file.Files.readString(dir.resolve("kdc.out")), kdc.isAlive() && System.currentTimeMillis() < end);
				}
			}
			String realm = dir + "/realm", site = start("-Djava.security.krb5.conf=" + realm + "/krb5.conf", "-Dsharepoint.keytab=" + realm + "/http.keytab",
					"-Dsharepoint.principal=HTTP/localhost@SHAREPOINT.TEST", "-Dsun.security.krb5.rcache=none") + "/site";
			String kerberos = "AuthScheme=NEGOTIATE;KerberosKDC=127.0.0.1:" + port + ";KerberosRealm=SHAREPOINT.TEST;KerberosSPN=localhost;";
			assertEquals(List.of("auth Negotiate me@SHAREPOINT.TEST"), read(site, kerberos + "KerberosUser=me;Password=pw;KerberosKeytabFile=" + realm + "/user.keytab"));
			assertEquals(List.of("auth Negotiate me@SHAREPOINT.TEST"), read(site, kerberos.replace("NEGOTIATE", "KERBEROSDELEGATION") + "KerberosUser=me;Password=pw"));
			String e = refused(site, kerberos + "KerberosUser=nobody;Password=pw");
			assertTrue(e, e.startsWith("28000 ") && e.contains("Kerberos login of nobody@SHAREPOINT.TEST failed"));
			e = refused(site, kerberos + "KerberosUser=me;Password=bad");
			assertTrue(e, e.startsWith("28000 ") && e.contains("Kerberos login of me@SHAREPOINT.TEST failed"));
		} finally {
			kdc.destroy();
		}
	}
}

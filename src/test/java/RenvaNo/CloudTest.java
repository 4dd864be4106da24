package RenvaNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Box, Dropbox and Azure Files connectors against their stand-ins in stubs/ (each started here in its own JVM).
public class CloudTest {
	static final String SIGNING_KEY = "test-signing-key", ACCOUNT_KEY = "c3RhbmQtaW4gYWNjb3VudCBrZXk=";
	static final List<Process> stubs = new ArrayList<>();
	static String tokenUrl, box, dropbox, azure;

	static String start(String stub, String... args) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "stubs/" + stub + ".java", "" + port));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		stubs.add(process);
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = out.readLine();
		assertTrue(stub + " did not start: " + line, line != null && line.contains("listening"));
		Thread drain = new Thread(() -> out.lines().count()); // the stand-in's request log
		drain.setDaemon(true);
		drain.start();
		return "http://127.0.0.1:" + port;
	}

	@BeforeClass
	public static void startStubs() throws Exception {
		tokenUrl = start("AzureAdStub", SIGNING_KEY, "app:secret") + "/tenant/oauth2/v2.0/token";
		box = start("BoxStub", SIGNING_KEY, "1000");
		dropbox = start("DropboxStub", SIGNING_KEY);
		azure = start("AzureFilesStub", "devaccount", ACCOUNT_KEY, SIGNING_KEY);
	}

	@AfterClass
	public static void stopStubs() {
		stubs.forEach(Process::destroy);
	}

	static byte[] data(int length) {
		byte[] data = new byte[length];
		new Random(length).nextBytes(data);
		return data;
	}

	static BoxConnector box(String... settings) {
		return box(null, settings);
	}

	static BoxConnector box(TransferListener listener, String... settings) {
		BoxConnector c = new BoxConnector(listener, null);
		c.config("ServiceURL=" + box);
		for (String s : settings)
			c.config(s);
		return c;
	}

	static DropboxConnector dropbox(String... settings) {
		DropboxConnector c = new DropboxConnector(null, null);
		c.config("ServiceURL=" + dropbox);
		c.config("FragmentSize=1000");
		for (String s : settings)
			c.config(s);
		return c;
	}

	static AzureFileConnection azure(String accountKey, String... settings) {
		AzureFileConnection c = new AzureFileConnection(null, null);
		c.setAccount("devaccount", accountKey, "share");
		c.config("Endpoint=" + azure);
		c.config("MaxBlockSize=1000");
		for (String s : settings)
			c.config(s);
		return c;
	}

	// the stand-in takes parts of exactly 1000 bytes, each with its SHA-1, and the whole file's SHA-1 at the commit
	@Test
	public void boxUploadSessionInPartsReadsBackWhole() {
		List<String> events = new ArrayList<>();
		BoxConnector c = box(new TransferListener() {
			public void onTransfer(int direction, int bytes, boolean[] cancel) {
				events.add(direction + ":" + bytes);
			}
		}, "OAuthClientId=app", "OAuthClientSecret=secret", "OAuthServerTokenURL=" + tokenUrl);
		byte[] file = data(2500);
		String id = c.uploadFile("0", "report.bin", file);
		assertArrayEquals(file, c.downloadFile(id));
		assertEquals(List.of("0:1000", "0:2000", "0:2500", "1:2500"), events);
	}

	@Test
	public void dropboxUploadSessionStartAppendFinishReadsBackWhole() {
		DropboxConnector c = dropbox("OAuthClientId=app", "OAuthClientSecret=secret", "OAuthServerTokenURL=" + tokenUrl);
		byte[] file = data(2600);
		c.uploadFile("/docs/report.bin", file);
		assertArrayEquals(file, c.downloadFile("/docs/report.bin"));
		c.uploadFile("/docs/a\"b.bin", data(3)); // a quote in a path is escaped in the JSON argument
		c.uploadFile("/docs/a\"c.bin", data(4));
		assertArrayEquals(data(3), c.downloadFile("/docs/a\"b.bin"));
	}

	// ranges under Shared Key; the copy and an OAuth reader see the same bytes; a lease keeps other writers out
	@Test
	public void azureFileInRangesCopiesReadsBackAndLeases() {
		AzureFileConnection c = azure(ACCOUNT_KEY);
		c.createShare();
		c.createDirectory("dir");
		byte[] file = data(2700);
		c.uploadFile("dir/report.bin", file);
		c.copyFile("dir/report.bin", "dir/copy.bin");
		assertEquals("success", c.config("CopyStatus"));
		assertArrayEquals(file, c.downloadFile("dir/copy.bin"));
		c.uploadFile("dir/my file.txt", file);
		assertArrayEquals(file, c.downloadFile("dir/my file.txt"));

		AzureFileConnection reader = azure("", "OAuthClientId=app", "OAuthClientSecret=secret", "OAuthServerTokenURL=" + tokenUrl);
		assertArrayEquals(file, reader.downloadFile("dir/report.bin"));

		c.leaseFile("dir/report.bin", true);
		CryptoException refused = assertThrows(CryptoException.class, () -> reader.uploadFile("dir/report.bin", data(10)));
		assertTrue(refused.getMessage(), refused.getMessage().startsWith("Server Error [LeaseIdMissing]"));
		c.uploadFile("dir/report.bin", data(1500));
		c.leaseFile("dir/report.bin", false);
		assertArrayEquals(data(1500), reader.downloadFile("dir/report.bin"));
	}

	@Test
	public void wrongCredentialsGetTheConnectorsAuthenticationError() {
		CryptoException e = assertThrows(CryptoException.class, () -> box("OAuthAccessToken=forged").uploadFile("0", "x.bin", data(10)));
		assertEquals(603, e.getCode());
		assertTrue(e.getMessage(), e.getMessage().startsWith("Server Error [unauthorized]"));

		e = assertThrows(CryptoException.class, () -> dropbox("OAuthAccessToken=forged").uploadFile("/x.bin", data(10)));
		assertEquals(603, e.getCode());
		assertTrue(e.getMessage(), e.getMessage().startsWith("Server Error [invalid_access_token]"));

		e = assertThrows(CryptoException.class, () -> azure("d3JvbmcgYWNjb3VudCBrZXk=").downloadFile("dir/report.bin"));
		assertEquals(603, e.getCode());
		assertTrue(e.getMessage(), e.getMessage().startsWith("Server Error [AuthenticationFailed]"));

		e = assertThrows(CryptoException.class, () -> box("OAuthClientId=app", "OAuthClientSecret=wrong", "OAuthServerTokenURL=" + tokenUrl).downloadFile("1"));
		assertEquals(603, e.getCode());
		assertTrue(e.getMessage(), e.getMessage().contains("invalid_client"));
	}
}

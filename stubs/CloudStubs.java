// Starts the four cloud stand-ins of this folder on 127.0.0.1, each in its own JVM, and stops them on Ctrl-C:
// AzureAdStub (OAuth token endpoint), BoxStub, DropboxStub, AzureFilesStub. Run from the project folder:
//   java stubs/CloudStubs.java [TOKEN_PORT BOX_PORT DROPBOX_PORT AZURE_FILES_PORT]   (default 8401 8402 8403 8404)
// Signing key "stand-in-signing-key", OAuth client "client" / "secret", Azure account "devaccount" with key
// "c3RhbmQtaW4gYWNjb3VudCBrZXk=", Box part size 1 MiB. Point the connectors at them with the settings
// OAuthServerTokenURL=http://127.0.0.1:TOKEN_PORT/common/oauth2/v2.0/token, ServiceURL=http://127.0.0.1:BOX_PORT
// (Box) or http://127.0.0.1:DROPBOX_PORT (Dropbox), Endpoint=http://127.0.0.1:AZURE_FILES_PORT (Azure Files).
import java.util.ArrayList;
import java.util.List;

public class CloudStubs {
	public static void main(String[] args) throws Exception {
		String[] ports = args.length == 4 ? args : new String[] {"8401", "8402", "8403", "8404"};
		String java = System.getProperty("java.home") + "/bin/java", key = "stand-in-signing-key";
		String[][] commands = {
				{java, "stubs/AzureAdStub.java", ports[0], key, "client:secret"},
				{java, "stubs/BoxStub.java", ports[1], key, "1048576"},
				{java, "stubs/DropboxStub.java", ports[2], key},
				{java, "stubs/AzureFilesStub.java", ports[3], "devaccount", "c3RhbmQtaW4gYWNjb3VudCBrZXk=", key}};
		List<Process> started = new ArrayList<>();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> started.forEach(Process::destroy)));
		for (String[] command : commands)
			started.add(new ProcessBuilder(command).inheritIO().start());
		for (Process p : started)
			p.waitFor();
	}
}

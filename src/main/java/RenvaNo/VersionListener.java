package RenvaNo;

// Receives each document version SharePointFileClient.listVersions reads (and transfer events of a download).
public interface VersionListener {
	void onVersion(String fileName, String version, String modifiedBy, long size, String source, String comments);
}

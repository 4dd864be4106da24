package RenvaNo;

// A document on a site: site (base) URL, library and the file's path within it (fileName = its last part).
public class RemoteFileLocation {
	public String baseUrl;
	public String siteUrl;
	public String library;
	public String filePath;
	public String fileName;

	public RemoteFileLocation() {
	}

	public RemoteFileLocation(String baseUrl, String library, String filePath) {
		this.baseUrl = baseUrl;
		this.siteUrl = baseUrl;
		this.library = library;
		this.filePath = filePath;
		complete();
	}

	// siteUrl and fileName follow baseUrl and filePath
	public RemoteFileLocation complete() {
		siteUrl = baseUrl;
		fileName = filePath == null ? null : filePath.substring(filePath.lastIndexOf('/') + 1);
		return this;
	}
}

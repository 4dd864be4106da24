package RenvaNo;

// One entry of a Versions.asmx GetVersions result (version label, url, author, comment, created, size).
public class DocumentVersion {
	private String version = "";
	private String url = "";
	private String createdBy = "";
	private String comments = "";
	private String created = "";
	private int size;

	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getCreatedBy() { return createdBy; }
	public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }
	public String getComments() { return comments; }
	public void setComments(String comments) { this.comments = comments; }
	public String getCreated() { return created; }
	public void setCreated(String created) { this.created = created; }
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size; }
}

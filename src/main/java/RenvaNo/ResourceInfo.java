package RenvaNo;

// Where a resource is: its path and the directory its relative references resolve against.
public class ResourceInfo {
	private String directory;
	private String path;


	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

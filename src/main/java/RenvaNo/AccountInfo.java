package RenvaNo;

// The Dropbox account's root info (home and root namespace, home path).
public class AccountInfo {
	private String homeNamespace = "", homePath = "", rootNamespace = "";

	public void clear() {
		homeNamespace = homePath = rootNamespace = "";
	}

	public String getHomeNamespace() {
		return homeNamespace;
	}

	public String getHomePath() {
		return homePath;
	}

	public String getRootNamespace() {
		return rootNamespace;
	}
}

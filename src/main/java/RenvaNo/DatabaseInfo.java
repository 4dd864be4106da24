package RenvaNo;

// How a database stores unquoted identifiers (DatabaseMetaData.storesLowerCaseIdentifiers / storesUpperCaseIdentifiers).
public class DatabaseInfo {
	private boolean storesLowerCaseIdentifiers;
	private boolean storesUpperCaseIdentifiers;

	public DatabaseInfo(boolean lower, boolean upper) {
		this.storesLowerCaseIdentifiers = lower;
		this.storesUpperCaseIdentifiers = upper;
	}

	public DatabaseInfo copy() {
		return new DatabaseInfo(storesLowerCaseIdentifiers, storesUpperCaseIdentifiers);
	}

	public boolean storesLowerCaseIdentifiers() {
		return storesLowerCaseIdentifiers;
	}

	public boolean storesUpperCaseIdentifiers() {
		return storesUpperCaseIdentifiers;
	}

	public void setStoresLowerCaseIdentifiers(boolean value) {
		storesLowerCaseIdentifiers = value;
	}

	public void setStoresUpperCaseIdentifiers(boolean value) {
		storesUpperCaseIdentifiers = value;
	}
}

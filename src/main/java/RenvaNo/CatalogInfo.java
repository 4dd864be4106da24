package RenvaNo;

// A catalog (a row of DatabaseMetaData.getCatalogs).
public class CatalogInfo {
	private final String name;

	public CatalogInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

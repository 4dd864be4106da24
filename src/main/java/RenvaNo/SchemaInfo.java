package RenvaNo;

// A schema of a catalog (a row of DatabaseMetaData.getSchemas).
public class SchemaInfo {
	public final String catalog, name;

	public SchemaInfo(String catalog, String name) {
		this.catalog = catalog;
		this.name = name;
	}
}

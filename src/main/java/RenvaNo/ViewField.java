package RenvaNo;

// A property of an entity type of the OData metadata (name, Edm type, nullable); hidden ones give a column only when ReadOptions.includeHidden.
public class ViewField {
	public String name;
	public String typeName;
	public boolean nullable = true;
	public boolean hidden;

	public ViewField(String name, String typeName, boolean nullable) {
		this.name = name;
		this.typeName = typeName;
		this.nullable = nullable;
	}
}

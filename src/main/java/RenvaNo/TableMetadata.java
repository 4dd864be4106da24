package RenvaNo;

// A table of the connection's table list as SpsOperationDispatcher reads it: get falls back to the "other:" property.
public class TableMetadata extends TableInfo {
	public TableMetadata(String catalog, String schema, String name, String type) {
		super(catalog, schema, name, type);
	}

	public String get(String key) {
		return getValue(key);
	}
}

package RenvaNo;

import java.util.Hashtable;

// Table metadata record: catalog, schema, name, type and its "other:" properties.
public class TableInfo implements ListMetadata {
	private final String catalog;
	private final String schema;
	private final String name;
	private final String type;
	private final Hashtable<String, String> properties = new Hashtable<String, String>();

	public TableInfo(String catalog, String schema, String name, String type) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setProperty(String key, String value) {
		if (value == null) {
			properties.remove(key.toLowerCase());
		} else {
			properties.put(key.toLowerCase(), value);
		}
	}

	// Property by its full key (case-insensitive), e.g. "other:baseTemplate".
	public String getProperty(String key) {
		return key == null ? null : properties.get(key.toLowerCase());
	}

	// a table whose columns are not known in advance (other:isdynamic): its rows decide them
	public boolean isDynamic() {
		return StringUtils.toBoolean(getValue("isdynamic"), false);
	}

	// Property by key, falling back to the "other:" prefixed key.
	public String getValue(String key) {
		String value = getProperty(key);
		return value != null ? value : getProperty("other:" + key);
	}
}

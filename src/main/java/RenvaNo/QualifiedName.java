package RenvaNo;

// A name with its optional catalog and schema (procedures, tables) or namespace prefix (output columns, "rss:title").
public class QualifiedName {
	public String catalog;
	public String schema;
	public String name;
	public String prefix;

	public QualifiedName(String catalog, String schema, String name, String prefix) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.prefix = prefix;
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

	public static Builder named(String name) {
		return new Builder(name);
	}

	public static class Builder {
		private final String name;

		Builder(String name) {
			this.name = name;
		}

		public QualifiedName build() {
			return new QualifiedName(null, null, name, null);
		}
	}
}

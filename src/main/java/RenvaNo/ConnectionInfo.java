package RenvaNo;

import java.util.Hashtable;

// The connection's tables (lists) by lower-case name, as ClientConnection.getTables returns them.
public class ConnectionInfo {
	private final TableMetadata[] tables;
	private final Hashtable<String, TableMetadata> byName = new Hashtable<String, TableMetadata>();

	public ConnectionInfo(TableMetadata[] tables) {
		this.tables = tables == null ? new TableMetadata[0] : tables;
		for (TableMetadata t : this.tables)
			if (t.getName() != null)
				byName.put(t.getName().toLowerCase(), t);
	}

	public int size() {
		return tables.length;
	}

	public TableMetadata getAt(int index) {
		return tables[index];
	}

	public TableMetadata get(String name) {
		return name == null ? null : byName.get(name.toLowerCase());
	}

	public boolean contains(String name) {
		return get(name) != null;
	}

	public boolean exists(String name) {
		return contains(name);
	}

	public boolean hasTable(String name) {
		return contains(name);
	}

	public boolean hasList(String name) {
		return contains(name);
	}

	// a property of the table ("other:..." names included); null when the table is unknown
	public String getProperty(String name, String property) {
		TableMetadata t = get(name);
		return t == null ? null : t.get(property);
	}

	public String getListProperty(String name, String property) {
		return getProperty(name, property);
	}
}

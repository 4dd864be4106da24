package RenvaNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The metadata a normalization reads from a connection (its lists as tables, their columns), each asked once until close().
final class SchemaCache implements MetadataProvider {
	private final SharePointContext connection;
	private final Map<String, ColumnDefinition[]> columns = new HashMap<String, ColumnDefinition[]>();
	private final Map<String, TableInfo[]> tables = new HashMap<String, TableInfo[]>();

	public SchemaCache(SharePointContext connection) {
		this.connection = connection;
	}

	public ColumnDefinition[] getColumns(String catalog, String schema, String tableName) throws Exception {
		String key = (catalog + "." + schema + "." + tableName).toLowerCase();
		ColumnDefinition[] result = columns.get(key);
		if (result == null) {
			result = connection.getColumns(catalog, schema, tableName);
			columns.put(key, result == null ? new ColumnDefinition[0] : result);
		}
		return columns.get(key);
	}

	// the connection's lists of that name (all when null)
	public TableInfo[] getTables(String catalog, String schema, String tableName) throws Exception {
		String key = (catalog + "." + schema + "." + tableName).toLowerCase();
		if (!tables.containsKey(key)) {
			List<TableInfo> list = new ArrayList<TableInfo>();
			ListInfo[] lists = connection.getLists(catalog, schema, tableName);
			for (int i = 0; lists != null && i < lists.length; i++) {
				if (tableName == null || tableName.equalsIgnoreCase(lists[i].getName())) {
					list.add(new TableInfo(catalog, schema, lists[i].getName(), lists[i].getType()));
				}
			}
			tables.put(key, list.toArray(new TableInfo[0]));
		}
		return tables.get(key);
	}

	// SharePoint has no views nor functions
	public TableInfo[] getViews(String catalog, String schema, String tableName) {
		return new TableInfo[0];
	}

	public TablePrivilegeInfo[] getFunctions(String catalog, String schema, String tableName) {
		return new TablePrivilegeInfo[0];
	}

	public String getCatalog() {
		return connection.getCachedValue("Catalog");
	}

	public String getSchema() {
		return connection.getCachedValue("Schema");
	}

	public void close() {
		columns.clear();
		tables.clear();
	}
}

package RenvaNo;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

// A layer over the core connection that, in mode 1, keeps the metadata it reads (tables, columns, procedures and their
// columns) so repeated metadata calls do not go to SharePoint again; the options' limit bounds the entries kept.
public class WrappingConnection extends DelegatingDatabase {
	private final WrapperOptions options;
	private final Map<String, Object> cache;

	public WrappingConnection(SharePointContext owner, SchemaConnection delegate, WrapperOptions options) {
		super(owner, delegate);
		this.options = options;
		final int limit = options.getLimit();
		this.cache = new LinkedHashMap<String, Object>() {
			protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
				return limit >= 0 && size() > limit;
			}
		};
	}

	private interface Reader {
		Object read() throws Exception;
	}

	private synchronized Object cached(String key, Reader reader) throws Exception {
		if (options.getMode() != 1)
			return reader.read();
		Object value = cache.get(key.toLowerCase());
		if (value == null) {
			value = reader.read();
			if (value != null)
				cache.put(key.toLowerCase(), value);
		}
		return value;
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema, String name, String[] types) throws Exception {
		return (TableInfo[]) cached("tables|" + catalog + "|" + schema + "|" + name + "|" + Arrays.toString(types), () -> super.getTables(catalog, schema, name, types));
	}

	@Override
	public ColumnDefinition[] getColumns(String catalog, String schema, String table, String column) throws Exception {
		return (ColumnDefinition[]) cached("columns|" + catalog + "|" + schema + "|" + table + "|" + column, () -> super.getColumns(catalog, schema, table, column));
	}

	@Override
	public LocalizedStringSet[] getProcedures(String catalog, String schema, String name) throws Exception {
		return (LocalizedStringSet[]) cached("procedures|" + catalog + "|" + schema + "|" + name, () -> super.getProcedures(catalog, schema, name));
	}

	@Override
	public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String name) throws Exception {
		return (ProcedureColumnInfo[]) cached("procedurecolumns|" + catalog + "|" + schema + "|" + name, () -> super.getProcedureColumns(catalog, schema, name));
	}
}

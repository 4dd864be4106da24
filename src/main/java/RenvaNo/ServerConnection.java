package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// The bottom of the connection stack: the SharePoint lists of the connection are its tables (SharePointConnection4.getLists
// and getColumns) and queries run on the connection's SQL engine (SharePointConnection4.execute).
public class ServerConnection extends DelegatingDatabase {
	public ServerConnection(SharePointConnection4 owner, SchemaConnection delegate) {
		super(owner, delegate);
	}

	@Override
	public boolean isConnected() throws Exception {
		return owner.getState() == ConnectionState.OPEN;
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		return new CatalogInfo[] { new CatalogInfo("CData") };
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema, String name, String[] types) throws Exception {
		List<TableInfo> tables = new ArrayList<TableInfo>();
		String schemaName = StringUtils.isNullOrEmpty(owner.getCachedValue("schema")) ? "REST" : owner.getCachedValue("schema");
		for (ListInfo list : owner.getLists(null, null, null)) {
			String type = "VIEW".equalsIgnoreCase(list.getType()) ? "VIEW" : "TABLE";
			if (matches(name, list.getName()) && (types == null || types.length == 0 || StringUtils.containsIgnoreCase(types, type)))
				tables.add(new TableInfo(catalog == null ? "CData" : catalog, schemaName, list.getName(), type));
		}
		return tables.toArray(new TableInfo[0]);
	}

	@Override
	public ColumnDefinition[] getColumns(String catalog, String schema, String table, String column) throws Exception {
		List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
		for (ColumnDefinition c : owner.getColumns(null, null, table))
			if (matches(column, c.getTypeName()))
				columns.add(c);
		return columns.toArray(new ColumnDefinition[0]);
	}

	@Override
	public SiteContext createResultSet(ResultHolder command) throws Exception {
		return new QueryContext(owner, command);
	}

	@Override
	public RowReader createReader(SiteContext context) throws Exception {
		if (context.getSettings().getLocalView() != null && owner instanceof ClientConnection)
			return ((ClientConnection) owner).defineLocalView(context.getSettings().getLocalView(), context.getSettings());
		return (RowReader) owner.execute(context.getSettings().getCommand().getStatement());
	}

	@Override
	public SchemaConnection openSession() throws Exception {
		return this;
	}

	@Override
	public void setContext(SiteContext context) {
	}

	// a JDBC metadata pattern (% and _, null for all), case-insensitive
	static boolean matches(String pattern, String name) {
		if (pattern == null || "%".equals(pattern))
			return true;
		if (name == null)
			return false;
		StringBuilder regex = new StringBuilder("(?is)");
		for (char ch : pattern.toCharArray())
			regex.append(ch == '%' ? ".*" : ch == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(ch)));
		return name.matches(regex.toString());
	}
}

package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// The bottom of the connection stack: the SharePoint lists of the connection are its tables (SharePointContext.getLists
// and getColumns) and queries run on the connection's SQL engine (SharePointContext.execute).
public class ServerConnection extends DelegatingDatabase {
	public ServerConnection(SharePointContext owner, SchemaConnection delegate) {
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
		for (ListInfo list : matches(schema, schemaName) ? owner.getLists(null, null, null) : new ListInfo[0]) { // the connection's schema only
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

	// the procedures are the connection's procedure scripts (ClientConnection.getProcedureScripts): name, title and description of their api:info
	@Override
	public LocalizedStringSet[] getProcedures(String catalog, String schema, String name) throws Exception {
		List<LocalizedStringSet> procedures = new ArrayList<LocalizedStringSet>();
		if (owner instanceof ClientConnection)
			for (java.util.Map.Entry<String, List<PropertyBag>> e : ((ClientConnection) owner).getProcedureScripts(name).entrySet()) {
				PropertyBag info = e.getValue().isEmpty() ? new PropertyBag() : e.getValue().get(0);
				procedures.add(new LocalizedStringSet(e.getKey(), info.get("title"), e.getKey(), null, StringUtils.defaultIfEmpty(info.get("description"), ""), null));
			}
		return procedures.toArray(new LocalizedStringSet[0]);
	}

	// the inputs (procedureColumnIn, nullable unless required) and outputs (procedureColumnResult) the procedure's api:info declares
	@Override
	public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String name) throws Exception {
		List<ProcedureColumnInfo> columns = new ArrayList<ProcedureColumnInfo>();
		String schemaName = StringUtils.isNullOrEmpty(owner.getCachedValue("schema")) ? "REST" : owner.getCachedValue("schema");
		if (owner instanceof ClientConnection)
			for (java.util.Map.Entry<String, List<PropertyBag>> e : ((ClientConnection) owner).getProcedureScripts(name).entrySet()) {
				int ordinal = 0;
				for (PropertyBag p : e.getValue()) {
					String kind = p.get("rsb:element"), type = StringUtils.defaultIfEmpty(p.get("type"), "string");
					if ("input".equals(kind) || "output".equals(kind))
						columns.add(new ProcedureColumnInfo(catalog == null ? "CData" : catalog, schemaName, e.getKey(), p.get("name"), "input".equals(kind) ? 1 : 3, TypeCodes.toTypeCode(type), type,
								2000, 0, !StringUtils.toBoolean(p.get("required"), false), StringUtils.defaultIfEmpty(p.get("description"), ""), ++ordinal));
				}
			}
		return columns.toArray(new ProcedureColumnInfo[0]);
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
	public void setContext(SiteContext context) {
	}

	// a JDBC metadata pattern (% and _, \ before one of them for itself; null for all), case-insensitive
	static boolean matches(String pattern, String name) {
		if (pattern == null || "%".equals(pattern))
			return true;
		if (name == null)
			return false;
		StringBuilder regex = new StringBuilder("(?is)");
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			if (ch == '\\' && i + 1 < pattern.length() && "%_\\".indexOf(pattern.charAt(i + 1)) >= 0)
				regex.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
			else
				regex.append(ch == '%' ? ".*" : ch == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(ch)));
		}
		return name.matches(regex.toString());
	}
}

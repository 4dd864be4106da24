package RenvaNo;

// The layer of the REST schema: tables are the lists the REST API reads (their views as VIEW), and the REST
// schema's name is what the tables report.
public class RestConnection extends DelegatingDatabase {
	public RestConnection(SharePointContext owner, SchemaConnection delegate) {
		super(owner, delegate);
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema, String name, String[] types) throws Exception {
		if (schema != null && !ServerConnection.matches(schema, "REST"))
			return new TableInfo[0];
		TableInfo[] tables = super.getTables(catalog, schema, name, types);
		TableInfo[] rest = new TableInfo[tables == null ? 0 : tables.length];
		for (int i = 0; i < rest.length; i++)
			rest[i] = new TableInfo(tables[i].getCatalog(), "REST", tables[i].getName(), tables[i].getType());
		return rest;
	}
}

package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// A data change (DELETE) the engine runs in batches. prepare reads the settings: batching is on in bulk mode or when the
// optimization setting is; with a cursor and key columns (roles), the keys of the rows to change are first selected into
// TABLE#Temp (buildTempTableSql), then one statement changes them (buildDeleteSql).
public abstract class BatchModifyOperation {
	// provider settings (ProviderSetting names) and the statement options (hints) of a statement
	public interface Settings {
		boolean getBoolean(String name, boolean defaultValue);

		String getString(String name);

		String getStatementOptions(Node statement);
	}

	// the services an operation looks up by type (RoleProvider, MetadataProvider)
	public static class Services {
		private final Hashtable<Class, Object> services = new Hashtable<Class, Object>();

		public void register(Class type, Object service) {
			services.put(type, service);
		}

		public Object getService(Class type) {
			Object s = services.get(type);
			return s == null && type == RoleProvider.class ? RoleProvider.KEYS : s;
		}
	}

	protected String optimizationSetting;
	protected QueryCommand query;
	protected Settings settings;
	protected Services serviceRegistry = new Services();
	protected ClientConnection connection;
	protected Principal table;
	protected boolean batchEnabled;
	protected int batchSize = 100;
	private final List<String> operations = new ArrayList<String>();
	private int operationFlags;

	public void setup(ClientConnection connection, QueryCommand query, Settings settings, Services services) {
		this.connection = connection;
		this.query = query;
		this.settings = settings;
		if (services != null)
			this.serviceRegistry = services;
	}

	public ClientConnection getConnection() {
		return connection;
	}

	public QueryCommand getQuery() {
		return query;
	}

	public void prepare() throws Exception {
		table = getTableInfo();
		batchEnabled = isBulkMode() || optimizationSetting != null && settings.getBoolean(optimizationSetting, false);
		String size = settings.getString("BatchSize");
		if (StringUtils.isInteger(size))
			batchSize = Integer.parseInt(size.trim());
	}

	// records the kind of operation run (its flag and name)
	protected void registerOperation(int flag, String name) {
		operationFlags |= flag;
		operations.add(name);
	}

	// the number of key columns of the table what changes (0: the rows need no selecting first)
	protected int computeCount(MetadataProvider metadata, Node what) throws Exception {
		Principal t = what.getTable();
		ColumnDefinition[] columns = metadata == null || t == null ? null : metadata.getColumns(t.getCatalog(), t.getSchema(), t.getName());
		int count = 0;
		for (int i = 0; columns != null && i < columns.length; i++)
			if (columns[i].isKey())
				count++;
		return count;
	}

	protected boolean hasCursor() {
		return false;
	}

	protected Principal getTableInfo() {
		return query.getStatement().getTable();
	}

	protected abstract String buildTempTableSql(CloneableList<NamedSchemaElement> roles, ColumnDefinition[] columns) throws Exception;

	protected abstract String buildDeleteSql(CloneableList<NamedSchemaElement> roles) throws Exception;

	protected boolean isBulkMode() {
		return false;
	}

	protected int getBatchSize() {
		return batchSize;
	}

	protected CloneableList<NamedSchemaElement> getRoles() throws Exception {
		return ((RoleProvider) serviceRegistry.getService(RoleProvider.class)).getRoles(serviceRegistry, connection, query.getStatement());
	}
}

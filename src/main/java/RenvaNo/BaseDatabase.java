package RenvaNo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// A cache / replication database reached through JDBC: the connection properties name its JDBC URL (CacheConnection) and driver
// class (CacheDriver). It reads the metadata, runs statements and creates, alters and merges the tables the cache keeps.
public abstract class BaseDatabase {
	// told when the database connects or disconnects
	public interface StateListener {
		void update(ConnectionState state);
	}

	protected final SharePointContext info;
	protected Connection connection;
	protected ConnectionState state = ConnectionState.CLOSED;
	protected StateListener stateListener = s -> {
	};
	private DatabaseInfo databaseInfo;
	private final ExpressionParser dialect = new NativeSqliteDialect();
	// the schema connection stack that queries run on in memory (MemoryQueryTask)
	private SchemaConnection schemaConnection;

	protected BaseDatabase(SharePointContext info) {
		this.info = info;
	}

	public abstract String getProviderName();

	public abstract CatalogInfo[] getCatalogs2() throws Exception;

	public abstract SchemaInfo[] getSchemas2(String catalog) throws Exception;

	// the catalogs, schemas and tables the database exposes
	protected abstract IdentifierFilter resolveIdentifierFilter(String catalog, String schema, HashMap<String, String> tables) throws Exception;

	// the column types to declare (null: TypeMapper.DEFAULT)
	protected abstract TypeMapper getTypeMapper();

	// the schema of tables named without one (null: the connection's default)
	protected abstract String getDefaultSchemaName(HashMap<String, String> params) throws Exception;

	public String getProperty(String name) {
		return info.getCachedValue(name);
	}


	public Connection getConnection() throws Exception {
		ensureConnected();
		return connection;
	}

	// the schema connection; newSession: a session of its own
	public SchemaConnection getConnection(boolean newSession) throws Exception {
		if (schemaConnection == null)
			throw DriverException.create(getProviderName(), "No schema connection is set to run the query in memory.");
		return newSession ? schemaConnection.openSession() : schemaConnection;
	}

	protected void ensureConnected() throws Exception {
		if (connection != null && !connection.isClosed())
			return;
		String url = getProperty("cacheconnection");
		if (StringUtils.isNullOrEmpty(url))
			throw DriverException.create(getProviderName(), "The CacheConnection property (the JDBC URL of the cache database) is not set.");
		if (!StringUtils.isNullOrEmpty(getProperty("cachedriver")))
			Class.forName(getProperty("cachedriver"));
		connection = DriverManager.getConnection(url);
		applyFlag(true);
	}

	public void close() throws Exception {
		if (connection != null) {
			connection.close();
			connection = null;
			applyFlag(false);
		}
	}

	// records that the database connected (true) or disconnected
	protected void applyFlag(boolean connected) throws Exception {
		state = connected ? ConnectionState.OPEN : ConnectionState.CLOSED;
	}

	public Object getDriverContext() {
		return info;
	}

	protected void log(int level, String pattern, Object[] args) {
		DiagnosticLogger logger = info.getLogger();
		if (logger != null)
			logger.log(level, Messages.LOG_CATEGORY, StringUtils.format(pattern, args));
	}

	protected void logWarning(int level, String code, String pattern, Object[] args) {
		log(level, "[" + code + "] " + pattern, args);
	}

	public DatabaseInfo getDatabaseInfo() throws Exception {
		if (databaseInfo == null) {
			DatabaseMetaData md = getConnection().getMetaData();
			databaseInfo = new DatabaseInfo(md.storesLowerCaseIdentifiers(), md.storesUpperCaseIdentifiers());
		}
		return databaseInfo;
	}

	// an unquoted identifier as the database stores it
	protected String normalizeIdentifier(String name) throws Exception {
		if (StringUtils.isNullOrEmpty(name))
			return name;
		DatabaseInfo d = getDatabaseInfo();
		return d.storesLowerCaseIdentifiers() ? name.toLowerCase() : d.storesUpperCaseIdentifiers() ? name.toUpperCase() : name;
	}

	// the SQL the cache is written in: its identifiers, ALTER TABLE actions
	public ExpressionParser getDialect() {
		return dialect;
	}

	public String quoteTableName(Principal table) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { table.getCatalog(), table.getSchema(), table.getName() })
			if (!StringUtils.isNullOrEmpty(part))
				sb.append(sb.length() > 0 ? "." : "").append(dialect.quoteIdentifier(part, null, null));
		return sb.toString();
	}

	protected CatalogInfo[] readCatalogs(ResultSetWrapper rs) throws Exception {
		List<CatalogInfo> list = new ArrayList<CatalogInfo>();
		while (rs.next())
			list.add(new CatalogInfo((String) rs.get("TABLE_CAT")));
		return list.toArray(new CatalogInfo[0]);
	}

	protected SchemaInfo[] readSchemas(ResultSetWrapper rs, String catalog) throws Exception {
		List<SchemaInfo> list = new ArrayList<SchemaInfo>();
		while (rs.next())
			list.add(new SchemaInfo(rs.get("TABLE_CATALOG") != null ? (String) rs.get("TABLE_CATALOG") : catalog, (String) rs.get("TABLE_SCHEM")));
		return list.toArray(new SchemaInfo[0]);
	}

	// the columns of a table: name, java.sql.Types code and size, the primary key columns marked unique
	public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
		DatabaseMetaData md = getConnection().getMetaData();
		ResultSetWrapper rs = new ResultSetWrapper(md.getColumns(catalog, schema, table, column));
		List<ColumnInfo> list = new ArrayList<ColumnInfo>();
		Set<String> keys = new HashSet<String>();
		if (rs.getRowCount() > 0) {
			ResultSetWrapper pk = new ResultSetWrapper(md.getPrimaryKeys(catalog, schema, table));
			while (pk.next())
				keys.add(((String) pk.get("COLUMN_NAME")).toLowerCase());
		}
		while (rs.next()) {
			String name = (String) rs.get("COLUMN_NAME");
			list.add(new ColumnDefinition(-1, "", "", "", "", name, null, ((Number) rs.get("DATA_TYPE")).intValue(),
				rs.get("COLUMN_SIZE") == null ? 0 : ((Number) rs.get("COLUMN_SIZE")).intValue(), 0, 0, false, keys.contains(name.toLowerCase()),
				false, true, true, false, false, null, null, null));
		}
		return list.toArray(new ColumnInfo[0]);
	}

	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception {
		ResultSetWrapper rs = new ResultSetWrapper(getConnection().getMetaData().getImportedKeys(catalog, schema, table));
		List<ForeignKeyInfo> list = new ArrayList<ForeignKeyInfo>();
		while (rs.next())
			list.add(new ForeignKeyInfo((String) rs.get("PKTABLE_CAT"), (String) rs.get("PKTABLE_SCHEM"), (String) rs.get("PKTABLE_NAME"),
				(String) rs.get("PKCOLUMN_NAME"), (String) rs.get("FKTABLE_CAT"), (String) rs.get("FKTABLE_SCHEM"), (String) rs.get("FKTABLE_NAME"),
				(String) rs.get("FKCOLUMN_NAME"), ((Number) rs.get("KEY_SEQ")).intValue(), (String) rs.get("FK_NAME"), (String) rs.get("PK_NAME")));
		return list.toArray(new ForeignKeyInfo[0]);
	}

	public TablePrivilegeInfo[] getTablePrivileges(String catalog, String schema, String table) throws Exception {
		ResultSetWrapper rs = new ResultSetWrapper(getConnection().getMetaData().getTablePrivileges(catalog, schema, table));
		List<TablePrivilegeInfo> list = new ArrayList<TablePrivilegeInfo>();
		while (rs.next())
			list.add(new TablePrivilegeInfo((String) rs.get("TABLE_CAT"), (String) rs.get("TABLE_SCHEM"), (String) rs.get("TABLE_NAME"), null,
				(String) rs.get("GRANTOR"), (String) rs.get("GRANTEE"), (String) rs.get("PRIVILEGE"), "YES".equals(rs.get("IS_GRANTABLE"))));
		return list.toArray(new TablePrivilegeInfo[0]);
	}

	// runs a statement (its text, with the values of the ? parameters in order): the update count, -1 for a statement returning rows
	public int executeStatement(ResultHolder statement, ExpressionList<Expression> parameters, int timeout) throws Exception {
		try (PreparedStatement ps = prepare(statement.getCommand().getQueryText(), parameters)) {
			ps.setQueryTimeout(Math.max(0, timeout));
			return ps.execute() ? -1 : ps.getUpdateCount();
		}
	}

	// the rows of a query
	public ResultSetWrapper executeQuery(String sql, ExpressionList<Expression> parameters) throws Exception {
		try (PreparedStatement ps = prepare(sql, parameters)) {
			ResultSet rs = ps.executeQuery();
			return new ResultSetWrapper(rs);
		}
	}

	private PreparedStatement prepare(String sql, ExpressionList<Expression> parameters) throws Exception {
		log(5, "Executing: {0}", new Object[] { sql });
		PreparedStatement ps = getConnection().prepareStatement(sql);
		for (int i = 0; parameters != null && i < parameters.size(); i++)
			ps.setObject(i + 1, parameters.get(i).getValue().getValue());
		return ps;
	}

	// brings the column of a cache table in line with a source column: adds it when missing; a different type is changed only
	// when the options allow it (ColumnTypeOptions.ALTER_TYPES)
	public ColumnAlteration alterColumnType(ColumnDefinition columnDef, Principal table, ColumnTypeOptions options) throws Exception {
		String name = columnDef.getTypeName();
		TypeMapper types = getTypeMapper() != null ? getTypeMapper() : TypeMapper.DEFAULT;
		String type = types.getTypeName(columnDef.getMaxLength(), columnDef.getDecimalDigits());
		for (ColumnInfo c : getColumns(table.getCatalog(), table.getSchema(), table.getName(), null)) {
			if (!c.getTypeName().equalsIgnoreCase(name))
				continue;
			if (types.getTypeName(c.getMaxLength(), c.getDecimalDigits()).equalsIgnoreCase(type))
				return new ColumnAlteration(name, ColumnAlteration.Kind.NONE);
			if (options == null || !options.hasFlag(ColumnTypeOptions.ALTER_TYPES))
				return new ColumnAlteration(name, ColumnAlteration.Kind.TYPE_DIFFERS);
			alter(table, new AlterColumnStatement(column(name, type)));
			return new ColumnAlteration(name, ColumnAlteration.Kind.TYPE_CHANGED);
		}
		alter(table, new AddColumnsAction(column(name, type), false, false));
		return new ColumnAlteration(name, ColumnAlteration.Kind.ADDED);
	}

	private static CloneableList<SqlTypeDefinition> column(String name, String type) {
		SqlTypeDefinition column = new SqlTypeDefinition();
		column.name = name;
		column.sqlType = type;
		CloneableList<SqlTypeDefinition> columns = new CloneableList<SqlTypeDefinition>();
		columns.add(column);
		return columns;
	}

	// ALTER TABLE table with the action as the dialect writes it
	private void alter(Principal table, AlterAction action) throws Exception {
		executeStatement(new ResultHolder(new SqlStatement("ALTER TABLE " + quoteTableName(table) + dialect.getColumnActionSql(action), null, SqlDialect.UNKNOWN), 0), null, 0);
	}

	// a table with the columns of originalTable, named tempTableName, to load rows into before mergeTempTable
	public abstract Principal createTempTable(Principal originalTable, Principal tempTableName, boolean forBulkInsert, ColumnTypeOptions alterOptions) throws Exception;

	// upserts the rows of tempTable into realTable (by its key columns) and drops tempTable
	public abstract void mergeTempTable(Principal tempTable, Principal realTable, ColumnTypeOptions alterOptions) throws Exception;
}

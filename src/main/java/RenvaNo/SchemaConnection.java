package RenvaNo;

/**
 * DBスキーマ接続インターフェース.
 */
public interface SchemaConnection {

	SchemaConnection openSession() throws Exception;

	public abstract boolean isConnected() throws Exception;

	public abstract CatalogInfo[] getCatalogs() throws Exception;

	SchemaInfo[] getIndexInfo(String catalog) throws Exception;

	public abstract TableInfo[] getTables(String catalog, String schema, String name, String types[])
			throws Exception;

	ColumnDefinition[] getColumns(
			String catalog,
			String schema,
			String table,
			String column)
					throws Exception;

	public abstract PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

	public abstract RowIdentifierInfo[] getBestRowIdentifier(
			String catalog,
			String schema,
			String table,
			int unique)
					throws Exception;

	public abstract UniqueKeyInfo[] getUniqueKeys(String catalog, String schema, String table) throws Exception;

	public abstract LocalizedStringSet[] getProcedures(String catalog, String schema, String table) throws Exception;

	public abstract ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String table) throws Exception;

	public abstract LocalizedStringSet[] getFunctions(String catalog, String schema, String table) throws Exception;

	public abstract ProcedureColumnInfo[] getFunctionColumns(String catalog, String schema, String table) throws Exception;

	SiteContext createResultSet(ResultHolder options) throws Exception;

	public abstract RowReader createReader(SiteContext context) throws Exception;

	public abstract DataBlock createCursor(
			SiteContext context,
			RowFactory options,
			int column)
					throws Exception;

	public abstract void beginTransaction() throws Exception;

	public abstract void commit() throws Exception;

	public abstract void rollback() throws Exception;

	public abstract void closeSession() throws Exception;

	public abstract void setAutoCommit(boolean flag) throws Exception;

	public abstract void lockTables() throws Exception;

	public abstract void unlockTables() throws Exception;

	public abstract void flush() throws Exception;

	public abstract void setIsolation(int isolation) throws Exception;

	void setContext(SiteContext context) throws Exception;
}

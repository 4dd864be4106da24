package RenvaNo;

/**
 * DBスキーマ接続インターフェース.
 */
public interface SchemaConnection {

	SchemaConnection openSession() throws Exception;

	public abstract boolean isConnected() throws Exception;

	public abstract CatalogInfo[] getCatalogs() throws Exception;

	NamedOptions[] getSchemas(String catalog) throws Exception;

	public abstract LibraryInfo[] getLibraries(String catalog, String schema, String name, String types[])
			throws Exception;

	ColumnDefinition[] getColumns(
			String catalog,
			String schema,
			String table,
			String column)
					throws Exception;

	public abstract PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

	public abstract IndexInfo[] getStatistics(
			String catalog,
			String schema,
			String table,
			int unique)
					throws Exception;

	public abstract ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception;

	public abstract LocalizedStringSet[] getTableRemarks(String catalog, String schema, String table) throws Exception;

	public abstract TablePrivilegeInfo[] getTablePrivileges(String catalog, String schema, String table) throws Exception;

	public abstract LocalizedStringSet[] getColumnRemarks(String catalog, String schema, String table) throws Exception;

	public abstract TablePrivilegeInfo[] getColumnPrivileges(String catalog, String schema, String table) throws Exception;

	SiteContext openContext(ResultHolder options) throws Exception;

	public abstract SiteInfo getSiteInfo(SiteContext context) throws Exception;

	public abstract ColumnMetadata getColumn(
			SiteContext context,
			ColumnLookupOptions options,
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

	void releaseContext(SiteContext context) throws Exception;
}

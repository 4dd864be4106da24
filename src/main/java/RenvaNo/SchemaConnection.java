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

	// the names statements and query tasks use: prepare/prepareNode a query into a context, run it into a reader
	default SiteContext prepare(ResultHolder query) throws Exception {
		return createResultSet(query);
	}

	default SiteContext prepareNode(ResultHolder query) throws Exception {
		return createResultSet(query);
	}

	// runs a prepared context (context, when given, becomes the connection's current one)
	default RowReader run(Object prepared, SiteContext context, int mode) throws Exception {
		// A null context keeps the current one, and mode 0 keeps the prepared context's kind.
		// prepared must be a SiteContext.
		if (context != null)
			setContext(context);
		SiteContext query = (SiteContext) prepared;
		if (mode != 0)
			query.setKind(mode);
		return createReader(query);
	}

	// runs a prepared query and holds up to maxRows of its rows (0 or less: all); the query carries its own parameter values
	default QueryResult execute(SiteContext context, QueryParameters parameters, int maxRows) throws Exception {
		// read applies maxRows and closes the reader.
		return read(createReader(context), maxRows);
	}

	// reads all rows of a prepared context into a table (alias: the name the statement gives it)
	default ResultTable buildNode(SiteContext node, String alias, ObjectHandler options) throws Exception {
		return toTable(createReader(node), options);
	}

	// runs sql with its parameters in the request's context (the catalog and schema its settings name)
	default ExecutionResult executeStatement(SiteContext request, String sql, java.util.Hashtable parameters) throws Exception {
		// The request remains the connection's current context after the call.
		setContext(request);
		return new ExecutionResult(createReader(prepare(new ResultHolder(QueryCommand.parse(sql), parameters, null, null))));
	}

	// runs a prepared ALTER TABLE (options sees each value read) and returns the column it added or changed: the table's last
	default ColumnDefinition alter(SiteContext prepared, String table, ObjectHandler options) throws Exception {
		RowReader reader = createReader(prepared);
		reader.setHandler(options);
		// Drains every row so the statement completes, and the handler sees each value, before the
		// metadata is read.
		while (reader.next()) {
		}
		reader.close();
		// Catalog and schema are null. The table's last column is taken as the altered one, and
		// null comes back when the table has none.
		ColumnDefinition[] columns = getColumns(null, null, table, null);
		return columns == null || columns.length == 0 ? null : columns[columns.length - 1];
	}

	static ResultTable toTable(RowReader reader, ObjectHandler options) throws Exception {
		// A maxRows of 0 means no row limit.
		MemoryTable table = read(reader, 0);
		table.setOptions(options);
		return table;
	}

	// the rows of reader (at most maxRows when > 0) in a table; closes reader
	static MemoryTable read(RowReader reader, int maxRows) throws Exception {
		java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
		ColumnDefinition[] columns;
		try {
			// Columns are taken before the first next(). The limit is checked before next(), so no
			// row past maxRows is consumed; maxRows 2 calls next() twice.
			columns = reader.getColumns();
			while ((maxRows <= 0 || rows.size() < maxRows) && reader.next()) {
				// The width is read for each row from getColumnCount.
				Object[] row = new Object[reader.getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = reader.getObject(i);
				rows.add(row);
			}
		} finally {
			// The reader is closed on success and on failure; a failure propagates after closing.
			reader.close();
		}
		return new MemoryTable(columns, rows);
	}
}

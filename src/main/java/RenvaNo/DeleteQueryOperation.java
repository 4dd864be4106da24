/*
 * Delete variant of the batch modify operation: it decides when a row count is needed, exposes the
 * source table as the target, and builds the SQL text for bulk deletion. Roles are fetched once
 * through the service registry and reused.
 */
package RenvaNo;

public class DeleteQueryOperation extends BatchModifyOperation
{
	/**
	 * Filled by the first getRoles call and returned unchanged afterwards.
	 */
	private CloneableList<NamedSchemaElement> cachedRoles;

	public DeleteQueryOperation()
	{
		// Picks the delete-specific optimization setting for the base class.
		optimizationSetting = ProviderSetting.DeleteOptimizationBehavior;
	}
	
	@Override
	public void prepare() throws Exception
	{
		super.prepare();
		
		if(batchEnabled && query.getSource() != null)
			registerOperation(16, "DELETE");
	}

	@Override
	protected int computeCount(MetadataProvider metadata, Node what) throws Exception
	{
		// With no WHERE clause and delete-all support enabled, the base count is skipped and 0 is
		// returned.
		if(query.getStatement().getWhere() == null && settings.getBoolean(ProviderSetting.SupportDeleteAll, false))
			return 0;
			
		return super.computeCount(metadata, what);
	}

	@Override
	protected boolean hasCursor()
	{
		// A cursor exists only when query, source and source table are all present; getTableInfo
		// walks the same chain.
		return query != null && query.getSource() != null && query.getSource().getTable() != null;
	}

	@Override
	protected Principal getTableInfo()
	{
		if(query != null && query.getSource() != null && query.getSource().getTable()!= null)
			return query.getSource().getTable();
			
		return null;
	}
	
	@Override
	protected String buildTempTableSql(CloneableList<NamedSchemaElement> roles, ColumnDefinition[] columns) throws Exception
	{
		CloneableList<ColumnNode> colNodes = new CloneableList<ColumnNode>();

		for(ColumnDefinition col : columns)
			colNodes.add(new ColumnNode(StringUtils.isNullOrEmpty(col.getDefaultLabel()) ? col.getTypeName() : col.getDefaultLabel()));

		FromTable fromTable = new FromTable(null);
		String tempTableName = table.getName() + "#Temp";
		fromTable.setName(Principal.of(table.getCatalog(), table.getSchema(), tempTableName).getFullName());
		fromTable.setColumns(colNodes);
		
		MergeStatement selectStmt = new MergeStatement(null);
		selectStmt.setTarget(table);
		selectStmt.setSource(fromTable);

		SqlFormatter formatter = SqlFormatter.create();								
		formatter.format(selectStmt);

		return formatter.getSql();
	}

	@Override
	protected String buildDeleteSql(CloneableList<NamedSchemaElement> roles) throws Exception
	{
		// The statement has no WHERE clause; it is DELETE FROM followed by the formatter's
		// rendering of the table name.
		String strTableName = SqlFormatter.create().formatTableName(table);

		StringBuilder delSqlBuilder = new StringBuilder();
		delSqlBuilder.append("DELETE FROM ").append(strTableName);

		return delSqlBuilder.toString();
	}
	
	@Override
	protected boolean isBulkMode()
	{
		// Bulk mode applies when the batch operation mode equals General in any case, or when the
		// statement options contain the BULK_DELETE token.
		return StringUtils.equalsIgnoreCase("General", settings.getString(ProviderSetting.BatchOperationMode)) || StringUtils.containsToken(settings.getStatementOptions(query.getStatement()), "BULK_DELETE");
	}

	@Override
	protected int getBatchSize()
	{
		return batchSize;
	}

	@Override
	protected CloneableList<NamedSchemaElement> getRoles() throws Exception
	{
		// The first call asks the role provider using the current connection and statement; later
		// calls return the cached list.
		if(cachedRoles == null)
		{
			RoleProvider roleProvider = (RoleProvider)serviceRegistry.getService(RoleProvider.class);
			cachedRoles = roleProvider.getRoles(serviceRegistry, getConnection(), getQuery().getStatement());
		}
		
		return cachedRoles;
	}
}

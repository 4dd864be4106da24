/*
 * Runs an ALTER TABLE statement. executeAlter defers to the base class and then fires an ALTER
 * event when events are enabled. executeStatement prepares the statement text and parameters
 * against the connection, applies the alter, and can optionally reset the schema cache.
 */
package RenvaNo;

class AlterTableStatement extends TableStatement {
	@Override
	public void executeAlter() throws Exception {
		super.executeAlter();

		if (eventsEnabled)
		{
			fireEvent(1, "ALTER");
		}
	}

	@Override
	public ColumnDefinition executeStatement() throws Exception
	{
		ResultHolder queryExecutor = new ResultHolder(statementText, statementParams,
				null, null);
		SchemaConnection db = getConnection();
		preparedStatement = prepare(db,
				queryExecutor);

		final ColumnDefinition resColumn = db.alter(preparedStatement,
				table, options);
		
		// check whether we need to update schema cache on DDL operations.
		if (context.getBoolean(AttributeKey.ResetSchemaCacheOnDDL, false) == true) {
			try
			{
				resetSchemaCache();
			}
			catch (Exception e)
			{
				// A failed cache reset is logged at level 3 and swallowed, so the altered column
				// is still returned.
				context.log(
						3,
						Messages.SCHEMA,
						"Resetting cache in ALTER TABLE statement is failed. Error: "
								+ StringUtils.errorMessage(e));
			}
		}

		return resColumn;
	}
}

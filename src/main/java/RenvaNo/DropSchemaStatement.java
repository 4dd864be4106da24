/*
 * Executes a DROP SCHEMA statement through the provider. When the connection has
 * ResetSchemaCacheOnDDL set, it also resets the schema cache afterwards. prepare adds an access
 * check when checkAccess is set.
 */
package RenvaNo;

class DropSchemaStatement extends DdlStatement
{
	@Override
	public ExecutionResult execute() throws Exception
	{
		request = prepareRequest(getProvider(), new ResultHolder(catalogName, schemaName, null, null));
		ExecutionResult result = getProvider().executeStatement(request, statementText, parameters);
		// The cache reset runs only after the statement has executed; a failure is logged at level
		// 3 and the result is still returned.
		if (connection.getBoolean(ConnectionOption.ResetSchemaCacheOnDDL, false))
		{
			try
			{
				resetSchemaCache();
			}
			catch (Exception e)
			{
				// if we have issues resetting it, at least the schema is removed from the server.
				connection.log(3, Messages.LOG_CATEGORY,
						"Resetting cache in DROP SCHEMA statement is failed." + " Error: " + StringUtils.getErrorMessage(e));
			}
		}
		return result;
	}

	@Override
	public void prepare() throws Exception
	{
		super.prepare();

		if (checkAccess)
		{
			verifyAccess(1, "DROP SCHEMA");
		}
	}
}

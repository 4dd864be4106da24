/*
 * Handles local view statements. prepare can report which kind was parsed, and build hands the
 * parsed statement to the schema connection to prepare a node and then build the result.
 */
package RenvaNo;

/**
 * Handles CREATE/ALTER/DROP LOCAL VIEW statements.
 */
class LocalViewStatement extends SqlCommand
{
	public LocalViewStatement()
	{
	}

	/**
	 * Precompiles a query.
	 */
	public void prepare() throws Exception
	{
		super.prepare();
		
		// Create, alter and drop are tested in that order; a DROP whose keyword is not LOCAL VIEW
		// reports "Unknown".
		if (showStatus)
		{
			String request = "Unknown";
			if (parsed.getCreate() != null)
			{
				request = "CREATE LOCAL VIEW";
			}
			else if (parsed.getAlter() != null)
			{
				request = "ALTER LOCAL VIEW";
			}
			else if (parsed.getDrop()!= null && 
				StringUtils.equalsIgnoreCase(parsed.getDrop().getKeyword(), "LOCAL VIEW"))
			{
				request = "DROP LOCAL VIEW";
			}
			
			statusWriter.writeStatus(4096, request);
		}
	}

	/**
	 * Constructs a result table from the query.
	 * @return The ResultTable object.
	 */
	public ResultTable build() throws Exception
	{
		ResultHolder visitor = new ResultHolder(parsed, properties, null, null);
		SchemaConnection connection = getSchema();
		// The prepared node is kept in the inherited resultNode field before it is built.
		resultNode = connection.prepareNode(visitor);
		return connection.buildNode(resultNode, aliasName, options);
	}
}

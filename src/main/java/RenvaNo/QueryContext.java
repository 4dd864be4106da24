package RenvaNo;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class QueryContext implements SiteContext
{
	private static AtomicLong nextId = new AtomicLong();

	static
	{
		nextId.set(0);
	}
	
	public QueryContext(SharePointContext conn, ResultHolder query)
	{
		connection = conn;
		queryDef = query;
		// The id is the decimal text of a counter shared by all contexts in the process. Ids start
		// at 1.
		queryId = generateId() + "";

		try
		{
			// Any exception or unparsable value leaves passthrough false.
			String oldQueryLogic = connection.getCachedValue("QueryPassthrough"); //$NON-NLS-1$
			passthrough = StringUtils.parseBoolean(oldQueryLogic, false);
		}
		catch (Exception ex)
		{
			passthrough = false;
		}
	}

	private static long generateId()
	{
		long newId = nextId.incrementAndGet();
		
		//Wraps around to 0 once the int range is reached.
		if (newId >= Integer.MAX_VALUE)
		{
			newId = 0;
		}
		
		return newId;
	}
	
	/**
	 * Gets the SharePointConnection.
	 * @return The SharePointConnection.
	 */
	public SharePointContext getConnection()
	{
		return connection;
	}
	
	/**
	 * Gets the query id of this context.
	 * @return The query id.
	 */
	public String getTitle()
	{
		return queryId;
	}
	
	/**
	 * Closes this context.
	 */
	public void close() throws Exception
	{
	}
	
	/**
	 * Gets the statement executor of this context.
	 * @return The statement executor.
	 */
	public ResultHolder getSettings()
	{
		return queryDef;
	}
	
	/**
	 * Gets the owner of this context.
	 * @return The owner.
	 */
	public ResultSink getOwner()
	{
		return resultSink;
	}
	
	/**
	 * Sets the owner of this context.
	 * @param owner The owner.
	 */
	public void setOwner(ResultSink owner)
	{
		resultSink = owner;
	}
	
	/**
	 * Gets the type of the context.
	 * @return The type of the context.
	 */
	public int getKind()
	{
		return rowLimit;
	}
	
	/**
	 * Sets the type of the context.
	 * @param kind The type of the context.
	 */
	public void setKind(int kind)
	{
		rowLimit = kind;
	}
	
	/**
	 * Gets the passthrough flag of this context.
	 * @return true if set.
	 */
	public boolean isActive()
	{
		return passthrough;
	}
	
	/**
	 * Sets the passthrough flag of this context.
	 * @param isActive New state.
	 */
	public void setActive(boolean isActive)
	{
		passthrough = isActive;
	}
	
	/**
	 * Sets the property with the specified 
	 * name in this context. 
	 */
	public void setOption(String name, String value)
	{
		// Blank names are ignored. Names are lowercased, and the table is created on the first
		// use. Hashtable rejects a null value with a NullPointerException.
		if (!StringUtils.isBlank(name))
		{
			if (properties == null)
			{
				properties = new Hashtable<String, String>();
			}

			name = name.toLowerCase();
			properties.put(name, value);
		}
	}
	
	/**
	 * Gets the holder of all resource strings in this context.
	 * @return The KeyValueStore instance.
	 */
	public KeyValueStore getStore()
	{
		return messages;
	}

	/** 
	 * Stores the command used to execute this query. 
	 */
	void setCommand(SqlCommand c)
	{
		command = c;
	}
	
	/**
	 * Gets the command used to execute 
	 * this query.
	 */
	public SqlCommand getCommand()
	{ 
		return command;
	}
	
	/**
	 * Gets and sets the engine provider the query's scripts run through.
	 */
	public SharePointDataProvider getProvider()
	{
		return provider;
	}

	public void setProvider(SharePointDataProvider provider)
	{
		this.provider = provider;
	}

	/**
	 * A task that runs target (a script path or an operation) with the options through the provider. It shares
	 * the registry's statestore; its rows also go as a page to the registry's QueryPageBuffer, when there is one.
	 */
	public ClientTask createTask(final RequestContext registry, final Object target, final Hashtable options)
	{
		return new ClientTask()
		{
			private List<PropertyBag> rows;

			public void execute() throws Exception
			{
				// The provider is checked when the task runs, not when it is created, so it may be
				// set after createTask.
				if (provider == null)
					throw ErrorFactory.create("Query {0} has no data provider to run {1}.", queryId, target);
				ResultCollector result = new ResultCollector();
				// The options are copied, so the request cannot change the caller's table.
				Hashtable requestOptions = options == null ? new Hashtable() : new Hashtable(options);
				// A String target is passed as the script path. Any other target passes null.
				RequestContext request = provider.executeRequest(new CommandStatement(null, queryDef, null, 0,
						target instanceof String ? (String) target : null, 0, OperationKind.CALL_OPERATION, requestOptions), result);
				// The statestore is created on the registry if absent, so every task from the same
				// registry shares one.
				Object state = registry.getAttribute("statestore");
				if (state == null)
					registry.setAttribute("statestore", state = new StateStore(null));
				request.setAttribute("statestore", state);
				request.setAttribute("pageprovider", registry.getAttribute("pageprovider")); // an operation may give the next page's token (SiteSearchProcessor)
				// Describable targets run as procedures. Any other target must be a String path,
				// or the cast throws.
				if (target instanceof Describable)
					provider.executeProcedure(request, (Describable) target);
				else
				{
					ObjectLocation location = provider.parsePath((String) target);
					// A path that does not resolve to an object raises an error naming the script
					// and the query.
					if (location == null)
						throw ErrorFactory.create("The script {0} of query {1} was not found.", target, queryId);
					provider.loadObject(request, location);
				}
				// getRows returns null until execute has finished this step.
				rows = result.getResults();
				Object buffer = registry.getAttribute("QueryPageBuffer");
				// The page buffer is optional. Any attribute value that is not a PageBuffer is
				// ignored.
				if (buffer instanceof PageBuffer)
					((PageBuffer) buffer).add(rows);
			}

			public List<PropertyBag> getRows()
			{
				return rows;
			}
		};
	}

	private SharePointDataProvider provider;
	private String queryId;
	private int rowLimit;
	
	private SharePointContext connection;
	private ResultHolder queryDef;
	private ResultSink resultSink;
	private SqlCommand command;
	private boolean passthrough;
	private Hashtable<String, String> properties;
	private final KeyValueStore messages = new KeyValueStore(null);
}

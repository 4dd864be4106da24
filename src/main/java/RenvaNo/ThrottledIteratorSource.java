/*
 * Caps how many row iterators run at once for each user connection and source name, and supplies
 * rows from a procedure or object executor. open takes a permit and an iterator index and passes
 * the index to the executor as the iterator@key option; fetchRows drains the executor and execute
 * abandons it, and both release the permit. Two static tables shared by all instances hold a fair
 * semaphore per connection:source key and an iterator registry per connection, which the static
 * helpers list, reset or close.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ThrottledIteratorSource extends AbstractRequestHandler
{
	private ExecutionCallback callback;
	/**
	 * Row executor built in open; stays null when the target is neither a parsable path string nor
	 * a Describable.
	 */
	private ObjectExecutor provider2;
	private String sourceName;

	/**
	 * Index handed out by the connection's registry in open and given back on release.
	 */
	private int iteratorIndex;
	

	/**
	 * Keyed by connection alone, while semaphores is keyed by connection, ':' and source name,
	 * e.g. conn1:Orders.
	 */
	private static Hashtable<String, IteratorRegistry> connectionStates = new Hashtable<String, IteratorRegistry>();
	private static Hashtable<String, Semaphore> semaphores = new Hashtable<String, Semaphore>();
	
	public ThrottledIteratorSource(SharePointDataProvider dataProvider, Command command, Object target, Hashtable options, ResultHolder statement, ExecutionCallback callback)
	{
		super(dataProvider, command, target, options);
		this.callback = callback;

		// Without a statement the source name is empty, so the semaphore key is the connection
		// followed by ':'.
		if(statement != null)
			sourceName = statement.getName();
		else
			sourceName = "";
	}
	
	@Override
	public void open() throws Exception
	{
		// Can block up to two minutes waiting for a permit before any executor is set up.
		iteratorIndex = acquireIterator(context, sourceName);

		ObjectLocation objLoc = null;
		Hashtable newOptions = null;
		
		if(target instanceof String)
			objLoc = provider.parsePath((String)target);
		
		if(objLoc != null || target instanceof Describable)
		{
			// When the caller passed an options table, iterator@key is added to it in place.
			newOptions = options;
			if(newOptions == null)
				newOptions = new Hashtable();
			
			newOptions.put("iterator@key", (iteratorIndex) + "");
		}
		
		// Create provider that will retrieve next set of data rows
		if (target instanceof Describable)
			provider2 = provider.buildProcedureExecutor(request, (Describable)target, newOptions, callback); 
		else if(objLoc != null)
			provider2 = provider.buildObjectExecutor(request, objLoc, newOptions, callback);

		if(provider2 != null)
		{
			// Queue size comes from the context setting, defaulting to 5000; one worker thread and
			// a limit of -1 are fixed here.
			provider2.setQueueSize(getContext().getInt(ProviderSetting.ParallelPageProviderQueueSize, 5000));
			provider2.setThreadCount(1);
			provider2.setLimit(-1);
			
			if(callback instanceof PageListener)
				provider2.setListener((PageListener)callback);
		}
	}

	@Override
	public List<PropertyBag> fetchRows() throws ServiceException
	{
		try
		{
			List<PropertyBag> rows = new ArrayList<PropertyBag>();
			
			if(provider2 == null)
				return rows;
			
			// Waits for each row with -1 as the wait argument and stops once the executor is done
			// or a wait returns false.
			while(!provider2.isDone())
				if(provider2.waitForNext(-1))
					rows.add(provider2.nextRow());
				else
					break;
			
			return rows;
		}
		finally
		{
			// Releasing in finally returns the permit even when fetching throws, and also when no
			// executor was built.
			releaseIterator(context, sourceName, iteratorIndex);			
		}
	}

	@Override
	public void execute()
	{
		try
		{
			// Abandon fetch
			if(provider2 != null && !provider2.isDone())
				provider2.abort(new AbortSignal(null));

			// A ServiceException from abort or release is swallowed, so execute does not throw it.
			releaseIterator(context, sourceName, iteratorIndex);			
		}
		catch(ServiceException oErr)
		{
		}
	}
	
	static public ArrayList<String> getIteratorIds(SharePointContext spConnection) throws ServiceException
	{
		// Returns the ids held by this connection's registry, or an empty list if it has none; a
		// missing _userconnection value raises an error.
		String connection = spConnection.getCachedValue("_userconnection");
	
		if(StringUtils.isNullOrEmpty(connection))
			throw ErrorFactory.create(ErrorCode.RSB, "Unknown connection: _userconnection is not defined");
	
		synchronized (connectionStates)
		{
			if(connectionStates.containsKey(connection))
				return connectionStates.get(connection).getIds();
		}
	
		return new ArrayList<String>(); 
	}
	
	static private int getMaxThreads(SharePointContext spConnection)
	{
		String strMaxThreads = spConnection.getCachedValue("MaxThreads");
		int nMaxThreads;
		try
		{
			// 5 is the default given to the parser and also the fallback when it throws; results
			// below 1 become 1, so '0' gives 1 and '8' gives 8.
			nMaxThreads = Math.max(StringUtils.parseInt(strMaxThreads, 5), 1);
		}
		catch(ServiceException oErr)
		{
			nMaxThreads = 5;
		}
		
		return nMaxThreads;
	}
	
	static private int acquireIterator(SharePointContext spConnection, String sourceName) throws ServiceException
	{
		String connection = spConnection.getCachedValue("_userconnection");
		
		if(StringUtils.isNullOrEmpty(connection))
			throw ErrorFactory.create(ErrorCode.RSB, "Unknown connection: _userconnection is not defined");

		String key = connection + ":" + sourceName;
		Semaphore oSemaphore;
		IteratorRegistry oConnectionInfo = null;

		// A semaphore is made once per key with the permit count read at that moment; a later
		// MaxThreads change reaches a key only after its semaphore is removed.
		synchronized(semaphores)
		{
			if(!semaphores.containsKey(key))
			{
				int nMaxThreads = getMaxThreads(spConnection);
				
				// Fair mode hands permits to waiting threads in arrival order.
				oSemaphore = new Semaphore(nMaxThreads, true);
				semaphores.put(key, oSemaphore);
			}
			else
				oSemaphore = semaphores.get(key);
		}

		synchronized(connectionStates)
		{
			if(!connectionStates.containsKey(connection))
			{
				oConnectionInfo = new IteratorRegistry();
				connectionStates.put(connection, oConnectionInfo);
			}
			else
			{
				oConnectionInfo = connectionStates.get(connection);
			}
		}

		try
		{
			// Waits at most 120000 ms for one permit; both a timeout and an interruption end in a
			// ServiceException.
			if(!oSemaphore.tryAcquire(1, 120000L, TimeUnit.MILLISECONDS))
				throw ErrorFactory.create(ErrorCode.RSB, "Timeout when acquiring iterator semaphore.");
		}
		catch (InterruptedException e)
		{
			ResourceScope.onInterrupted(e);
			throw ErrorFactory.create(ErrorCode.RSB, e, "Failed to acquire iterator semaphore.", new Object[0]);
		}
		
		// The iterator index is taken only once the permit is held.
		return oConnectionInfo.acquire();
	}
	
	static private void releaseIterator(SharePointContext spConnection, String sourceName, int iteratorIndex) throws ServiceException
	{
		// Absent entries are tolerated: if reset or close already removed the semaphore, no permit
		// is released.
		Semaphore oSemaphore = null;
		String p_sConnection = spConnection.getCachedValue("_userconnection");
		String key = p_sConnection + ":" + sourceName;
		
		synchronized(semaphores)
		{
			if(semaphores.containsKey(key))
				oSemaphore = semaphores.get(key);
		}

		synchronized(connectionStates)
		{
			if(connectionStates.containsKey(p_sConnection))
				connectionStates.get(p_sConnection).release(iteratorIndex);
		}
		
		if(oSemaphore != null)
			oSemaphore.release(1);
	}
	
	static public void resetConnection(SharePointContext spConnection)
	{
		String p_sConnection = spConnection.getCachedValue("_userconnection");

		synchronized(semaphores)
		{
			// Removes every semaphore whose key starts with this connection and ':', so each
			// source gets a new one with the current MaxThreads on its next acquire; the
			// connection's registry is reset but kept.
			Enumeration<String> oKeys = semaphores.keys();
			while(oKeys.hasMoreElements())
			{
				String key = oKeys.nextElement();			
				if(key.startsWith(p_sConnection + ":"))
					semaphores.remove(key);
			}
		}

		synchronized(connectionStates)
		{
			Enumeration<String> oKeys = connectionStates.keys();
			while(oKeys.hasMoreElements())
			{
				String key = oKeys.nextElement();			
				if(key.equals(p_sConnection))
					connectionStates.get(key).reset();
			}
		}
	}
	
	static public void closeConnection(SharePointContext spConnection, String p_sSourceName)
	{
		String p_sConnection = spConnection.getCachedValue("_userconnection");
		String sKey = p_sConnection + ":" + p_sSourceName;

		// Only this source's semaphore is removed, while close is called on the registry of the
		// whole connection.
		synchronized(semaphores)
		{
			if(semaphores.containsKey(sKey))
				semaphores.remove(sKey);
		}
		
		synchronized(connectionStates)
		{
			if(connectionStates.containsKey(p_sConnection))
				connectionStates.get(p_sConnection).close();
		}
	}
}

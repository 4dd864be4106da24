/*
 * Pages through the results of a query run by AsyncQueryRunner. The first advance starts the
 * runner, and each advance waits up to the connection timeout for the next page from its queue.
 * Each received page is added to totalBytes and logged as traffic. When no page arrives, any
 * execution error is rethrown; otherwise advance returns false.
 */
package RenvaNo;

import java.util.Hashtable;
import java.util.List;

public class TimedResultReader implements ContextProvider 
{
	private AsyncQueryRunner dr;
	private PageBuffer impl;
	private ResultPage rc;
	
	private ClientConnection conn;
	private ResultHolder sc;
	
	private int timeout;
	private long firstMillis;
	private long totalBytes;
	
	public TimedResultReader(QueryContext processor, ClientConnection conn, RequestContext context, Hashtable parameters, SiteContext siteCtx, ResultHolder schemaCtx, Object root, int maxSchemaVersion) throws ServiceException
	{
		this.conn = conn;
		this.dr = new AsyncQueryRunner(processor, conn, context, parameters, siteCtx, schemaCtx, root, maxSchemaVersion);
		this.impl = this.dr.getQueue();
		this.sc = schemaCtx;
		
		// Timeout is given in seconds, e.g. "30" gives 30000 ms, while 0, a negative value or the
		// parse fallback of -1 all end as -1.
		this.timeout = StringUtils.parseInt(conn.getProperty("Timeout"), -1) * 1000;
		this.timeout = this.timeout <= 0 ? -1 : this.timeout;
	}
	
	@Override
	public void close() throws Exception 
	{
		this.impl.close();
		this.dr.close();
	}
	
	@Override
	public ResultPage getContext() throws ServiceException 
	{
		// Holds the page from the last advance, null before the first call or after a poll that
		// returned nothing.
		return this.rc;
	}
	
	@Override
	public boolean advance() throws Exception 
	{
		long millis = System.currentTimeMillis();
		
		// A firstMillis of 0 marks the first call, so the runner is started only once.
		if (this.firstMillis == 0)
		{
			this.firstMillis = millis;
			
			// only called on the first call
			this.dr.start();
		}
		
		this.rc = this.impl.poll(this.timeout);
		
		if (this.rc != null)
		{
			// log traffic
			String source = this.dr.getSource();
			
			this.totalBytes += this.rc.getSize();
			// The time passed in is the moment this advance began, not a duration.
			this.recordTraffic(source, this.rc.getSize(), millis);
		}
		else
		{
			// break with exception from query execution
			Exception ex = this.dr.getExecutionError();
			
			if (ex != null)
				throw ex;
		}
		
		return this.rc != null;
	}
	
	@Override
	public String getSource() throws Exception 
	{
		return this.dr.getSource();
	}
	
	@Override
	public List<PropertyBag> getRows() throws Exception 
	{
		throw ExceptionConverter.toException(ErrorMessages.message("Feature is not supported.").build());
	}
	
	@Override
	public List<PropertyBag> getFields() throws Exception 
	{
		return this.dr.getFields();
	}

	@Override
	public SchemaContext getMetadata() throws Exception 
	{
		return this.dr.getMetadata();
	}
	
	@Override
	public Exception getError() 
	{
		return this.dr.getError();
	}

	private void recordTraffic(String source, int byteCount, long millis) 
	{
        ConnectionParser.logTraffic(this.conn, source, byteCount, millis);
    }
}

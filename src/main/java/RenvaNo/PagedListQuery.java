/*
 * Fetches list rows one page at a time, chaining pages through continuation tokens queued in
 * pendingOutputs. fetchRows takes the next token if there is one, runs a query task with it as
 * rows@next, and caches the rows. It then queues the token from the last row plus any tokens held
 * in a state store. hasMore clears the cache while tokens remain, so the next fetchRows queries
 * again. close sends the leftover tokens in a close-result-set request before the parent class
 * closes.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 分页查询
 */
public class PagedListQuery extends AbstractPageProvider implements PagedQuery
{
	private String nextToken;
	private String lastToken;

	private boolean closed = false;
	
	public PagedListQuery(QueryContext registry, ClientConnection conn, RequestContext command, Hashtable parameters, SiteContext task, ResultHolder resultHolder, Object fetchOptions, int pagingMode) throws ServiceException
	{
		super(registry, conn, command, parameters, task, resultHolder, fetchOptions, pagingMode);
	}
	
	@Override
	protected List<PropertyBag> fetchRows() throws Exception
	{
		// Cached rows are returned as they are until hasMore sets rows to null.
		if (this.rows != null)
		{
			return this.rows;
		}

		String requestUrl = null;
		if (pendingOutputs.size() > 0)
		{
			requestUrl = pendingOutputs.removeFirst();
		}
		
		Hashtable isParams = this.properties;
		// The property table is copied only when a token exists, so the shared properties never
		// get a rows@next key.
		if (false == StringUtils.isEmpty(requestUrl))
		{
			isParams = copyProperties(this.properties);
			isParams.put("rows@next", requestUrl);
			lastToken = requestUrl;
		}
		// lastUsed of 0 marks the first fetch. The timer starts then, and the running row total
		// statementId is reset.
		if (lastUsed == 0)
		{
			lastUsed = System.currentTimeMillis();
			statementId = 0;
		}

		/** 跟踪接口耗时 */
		try (TraceSpan span = TelemetryTracer.INSTANCE.startSpan2(ProductConstants.productName + ".paging.nextpage"))
{
			span.start();
			
			/** 进行查询 */
			ClientTask task = this.context.createTask(this.registry, this.parameters, isParams);
			this.execute(this.connection, task);

			this.rows = task.getRows();
			
			span.setAttribute("page.size", "" + rows.size());

			// statementId adds up rows across pages. For example, pages of 100 and 40 rows leave
			// 140.
			statementId += rows.size();
		}
		
		if (this.rows.size() > 0)
		{
			PropertyBag row = this.rows.get(this.rows.size() - 1);
			String value = row.getValue("rows@next");

			// The last row's token is queued only if it is non-empty and differs from lastToken.
			// This keeps a repeated token from re-fetching the same page.
			if ((false == StringUtils.isEmpty(value)) &&
					((StringUtils.isEmpty(lastToken)) || (false == lastToken.equals(value))))
			{
				pendingOutputs.add(value);
			}
		}

		/** 将外部状态放入当前状态中 */
		if (registry.lookup("statestore") != null)
		{
			// Tokens from the state store are appended after the server's token on every fetch.
			StateStore stateStore = (StateStore) registry.lookup("statestore");
			
			TokenList rowGuids = (TokenList) stateStore.get("tokenlist");
			if (rowGuids != null)
			{
				String[] tokens = rowGuids.getTokens();
				for (int idx = 0; idx < tokens.length; idx ++)
				{
					pendingOutputs.add(tokens[idx]);
				}
			}
		}

		// nextToken reads the head of the queue without removing it, so getQueryText reports the
		// token the next page will use.
		if (pendingOutputs.size() > 0)
		{
			nextToken = pendingOutputs.get(0);
		}
		else
		{
			nextToken = null;
		}

		if (active) reportPage(nextToken, rows.size());

		this.lastUsed = System.currentTimeMillis();

		return this.rows;
	}

	@Override
	public String getQueryText() throws Exception
	{
		return nextToken;
	}
	
	@Override
	public boolean hasMore() throws Exception
	{
		// Single-page and non-paged modes never report more pages, even when tokens are queued.
		if ((PagingModes.isSinglePage(pagingMode)) || (PagingModes.isNonPaged(pagingMode)))
		{
			return false;
		}

		if (pendingOutputs.size() > 0)
		{
			// Clearing rows here is what makes the next fetchRows query the server, so hasMore
			// must be called between pages.
			rows = null;
			return true;
		}

		return false;
	}
	
	@Override
	public void close() throws Exception
	{
		// A call after a close that completed does nothing.
		if (closed) return;
		
		try
		{
			Hashtable parameters = new Hashtable();
	
			List statIds = null;
	
			if (pendingOutputs.size() > 0)
			{
				String[] values = pendingOutputs.toArray(new String[pendingOutputs.size()]);
				for (int ii = 0; ii < values.length; ii++)
				{
					if (statIds == null) statIds = new ArrayList();
	
					statIds.add(values[ii]);
				}
			}
	
			// Leftover tokens are sent as a list under "pagetoken". With none queued, the
			// parameters stay empty.
			if (statIds != null)
			{
				parameters.put("pagetoken", statIds);
			}
	
			CommandStatement stmt = new CommandStatement(null, this.command, null, 0, "sys_resultset_close.rsd", -1, OperationKind.CALL_OPERATION, parameters);
			SharePointDataProvider provider = this.context.getProvider();
			ObjectLocation location = provider.parsePath(stmt.getResourceName());
			// The close request is executed only when the provider resolves the resource path, and
			// it passes the same state store along.
			if (location != null)
			{
				RequestContext isContext = provider.executeRequest(stmt, null);
				isContext.setAttribute("statestore", this.registry.lookup("statestore"));
				provider.loadObject(isContext, location);
			}
		}
		finally
		{
			// The parent close runs even if the close request throws. closed is set only when
			// nothing was thrown.
			super.close();
		}

		closed = true;
	}

	@Override
	public void setQueryText(String queryText)
	{
		if (StringUtils.isEmpty(queryText))
		{
			return;
		}

		// Ignores empty text and a repeat of the last token. Any other text is queued and becomes
		// lastToken.
		if ((false == StringUtils.isEmpty(lastToken) && (lastToken.equals(queryText))))
		{
			return;
		}

		this.pendingOutputs.add(queryText);
		this.lastToken = queryText;
	}

	void reportPage(String queryText, int rowCount)
	{
		ColumnUtils.recordPage(connection, queryText, rowCount, lastUsed);
	}
}

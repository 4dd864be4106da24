package RenvaNo;

import java.util.Hashtable;
import java.util.List;

/**
 * Processes paged queries and returns the pages in a sequential fashion.
 */
public class PagedQueryResult implements QueryResultSource {
	private ResultPage current;
	private ClientConnection connection;
	private PagedListQuery query;
	private ResultHolder holder;
	private PageBuffer buffer;
	private long startTime;
	private long rowCount;
	private int timeoutMillis;
	private boolean firstPage;

	/**
	 * Constructs a paged query result and initializes the page buffer.
	 *
	 * @param source        the data source configuration
	 * @param connection    the client connection
	 * @param request       the request context
	 * @param properties    the query properties
	 * @param siteContext   the site context
	 * @param holder        the result holder
	 * @param cursor        the page cursor
	 * @param pageSize      the size of each page
	 * @throws ServiceException if initialization fails
	 */
	public PagedQueryResult(QueryContext source, ClientConnection connection, RequestContext request, Hashtable properties, SiteContext siteContext, ResultHolder holder, Object cursor, int pageSize) throws ServiceException {
		this.connection = connection;
		this.query = new PagedListQuery(source, connection, request, properties, siteContext, holder, cursor, pageSize);
		// The buffer holds at most PageBufferMaxPages pages, 5 when the attribute is unset.
		this.buffer = new PageBuffer(connection.getInt(AttributeKey.PageBufferMaxPages, 5), connection);
		this.firstPage = true;
		// Preparation happens during construction, before open() is called.
		this.query.prepare();
		this.holder = holder;
		this.startTime = System.currentTimeMillis();
		String timeoutValue = connection.getProperty("Timeout");
		if (!StringUtils.isEmpty(timeoutValue)) {
			// Timeout is given in seconds and stored in milliseconds: "30" becomes 30000.
			// Unparsable, zero or negative values end up as -1. With no Timeout set, the field
			// stays at 0.
			this.timeoutMillis = StringUtils.parseInt(timeoutValue, -1) * 1000;
			if (this.timeoutMillis <= 0) this.timeoutMillis = -1;
		}

		// The buffer is published on the request so other code handling the same request can reach
		// it.
		request.setAttribute("QueryPageBuffer", this.buffer);
	}

	/**
	 * Returns the current page.
	 */
	@Override
	public ResultPage getContext() throws ServiceException {
		return this.current;
	}

	/**
	 * Opens the query and the page buffer.
	 */
	@Override
	public void open() throws Exception {
		this.query.open();
		this.buffer.start();
	}

	/**
	 * Advances to the next available page.
	 *
	 * @return true if a page was successfully fetched
	 * @throws Exception if an error occurs during fetching
	 */
	@Override
	public boolean fetchNext() throws Exception {
		long Now = System.currentTimeMillis();

		// Load rows until the buffer has a page ready.
		while (!this.buffer.hasPage()) {
			// The first pass always fetches. After that, the loop stops once the query reports no
			// more rows and the buffer is still empty.
			if (!this.firstPage && !this.query.hasMore())
				return false;

			this.firstPage = false;
			query.fetchRows();
		}

		// poll can return null, for example when no page arrives in time; that ends iteration just
		// like running out of rows.
		this.current = this.buffer.poll(this.timeoutMillis);

		if (this.current == null)
			return false;

		// rowCount accumulates across all pages returned so far.
		this.rowCount += this.current.getRowCount();

		// Now is taken before any loading, so the logged time covers both fetching and waiting. It
		// is in milliseconds despite the parameter name.
		logTiming(query.getSql(), this.current.getRowCount(), Now);

		return true;
	}

	/**
	 * Returns the SQL string used for the query.
	 */
	@Override
	public String getSql() throws Exception {
		return query.getSql();
	}

	/**
	 * Returns the table rows as PropertyBags.
	 */
	@Override
	public List<PropertyBag> getTableRows() throws Exception {
		// This is the same call the fetch loop uses to fill the buffer, so calling it loads rows.
		return query.fetchRows();
	}

	/**
	 * Returns the index rows as PropertyBags.
	 */
	@Override
	public List<PropertyBag> getIndexRows() throws Exception {
		return query.getIndexRows();
	}

	/**
	 * Returns the schema context used in query.
	 */
	@Override
	public SchemaContext getStatistics() throws Exception {
		return query.getStatistics();
	}

	/**
	 * Returns the error of the query, if any.
	 */
	@Override
	public Exception getError() {
		return query.getError();
	}

	/**
	 * Logs the fetch timing.
	 */
	private void logTiming(String sql, int rows, long nowNanos) {
		ColumnUtils.logFetch(this.connection, sql, rows, nowNanos);
	}
}

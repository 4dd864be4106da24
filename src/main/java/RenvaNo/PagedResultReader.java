/*
 * Reads query results page by page on a daemon worker thread, keyed by continuation tokens. Each
 * fetch takes the first queued token and runs a task with it as "rows@next", then writes the rows
 * into a PageBuffer. It queues the last row's next token unless that token repeats the one just
 * used, and it also queues any tokens from a state store's token list. The worker loops until it
 * is cancelled or, after the first fetch, until no tokens remain. It always finishes the buffer on
 * exit and stores errors instead of throwing them.
 */
package RenvaNo;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Page provider that fetches result pages by continuation token in a
 * background thread.
 */
class PagedResultReader extends AbstractPageProvider {
	private ClientConnection config;
	private ResultHolder query;
	private Exception fetchError;
	private boolean fetchPending;
	private PageBuffer cache;
	private String[] columnNames;
	private int timeoutMillis;
	private Thread workerThread = null;
	private String lastToken = null;
	private String currentToken;

	public PagedResultReader(QueryContext ra, ClientConnection con, RequestContext context,
			Hashtable props, SiteContext registry, ResultHolder query,
			Object cwid, int queryCapacity) throws ServiceException {
		super(ra, con, context, props, registry, query, cwid,
				queryCapacity);

		this.query = query;
		this.config = con;

		// The buffer holds at most PageBufferMaxPages pages, or 5 when that option is unset.
		this.cache = new PageBuffer(con.getInt(
				ConnectionOption.PageBufferMaxPages, 5), con);

		// Timeout is given in seconds: "30" gives 30000 ms, while a missing, zero or negative
		// value becomes -1.
		timeoutMillis = StringUtils.toInt(
				con.getProperty("Timeout"), -1) * 1000;
		if (timeoutMillis <= 0) {
			timeoutMillis = -1;
		}

		// With this flag set, the worker performs one fetch even when no token is queued.
		fetchPending = true;

		initColumns();
	}

	@Override
	public boolean hasMore() throws Exception {
		throw ExceptionConverter
				.convert(
						ErrorMessages.create("Feature is not supported.").build());
	}

	public PageBuffer getCache() {
		return cache;
	}

	@Override
	public String getQueryText() throws Exception {
		return lastToken;
	}

	/**
	 * Empty text is ignored, and so is a repeat of the current token; any other value is queued
	 * and becomes the current token.
	 */
	@Override
	public void setQueryText(String queryText) {
		if (StringUtils.isEmpty(queryText)) {
			return;
		}
		if (!StringUtils.isEmpty(currentToken)) {
			if (currentToken.equals(queryText))
				return;
		}
		pendingOutputs.add(queryText);
		currentToken = queryText;
	}

	/**
	 * If the worker was started it is interrupted, and super.close runs even if the interrupt
	 * throws.
	 */
	@Override
	public void close() throws Exception {
		try {
			if (workerThread != null) {
				workerThread.interrupt();
			}
		} finally {
			super.close();
		}
	}

	/**
	 * Only the first call creates and starts a thread. It is marked daemon so it does not keep the
	 * JVM running.
	 */
	public void startWorker() {
		if (workerThread == null) {
			workerThread = TelemetryTracer.INSTANCE.newThread2(new PageFetchTask());
			workerThread.setDaemon(true);
			workerThread.start();
		}
	}

	public Exception getError2() {
		return fetchError;
	}

	@Override
	protected List<PropertyBag> fetchRows() throws Exception {
		throw ExceptionConverter
				.convert(
						ErrorMessages.create("Feature is not supported.").build());
	}

	private boolean hasPendingTokens() {
		if (pendingOutputs.size() > 0)
			return true;
		return false;
	}

	private void fetchNextPage() throws Exception {
		List<PropertyBag> result;
		String nextToken = null;
		// Without a token the shared properties are used as they are. With a token, a copy gets
		// "rows@next", so the shared table stays untouched.
		if (pendingOutputs.size() > 0) {
			nextToken = pendingOutputs.removeFirst();
		}

		Hashtable localProperties;
		if (!StringUtils.isEmpty(nextToken)) {
			localProperties = copyProperties(properties);
			localProperties.put("rows@next", nextToken);
			lastToken = nextToken;
		} else {
			localProperties = properties;
		}

		// A lastUsed of 0 marks the first page, which resets the row counter kept in statementId.
		if (lastUsed == 0L) {
			lastUsed = System.currentTimeMillis();
			statementId = 0;
		}

		try (TraceSpan local = TelemetryTracer.INSTANCE.startSpan2(
				ProductConstants.productName
						+ ".paging.nextpage")) {
			local.start();

			ClientTask task = context.createTask(
					registry, parameters, localProperties);
			execute(config, task);

			result = task.getRows();

			// statementId accumulates across pages, so page.size records a running total: pages of
			// 100 and 40 rows report 100, then 140.
			statementId += result.size();
			local.setAttribute("page.size", statementId + "");

			if (result.size() > 0) {
				fillCache(cache, result);
				nextToken = result
						.get(result.size() - 1)
						.get("rows@next");
				// A token is queued only if it is non-empty and differs from lastToken, so a
				// service that returns the same token again ends the loop.
				if (!(StringUtils.isEmpty(nextToken))
						&& ((StringUtils.isEmpty(lastToken)) || !(lastToken
								.equals(nextToken)))) {
					pendingOutputs.add(nextToken);
				}

			}

		}

		if (registry.getObject("statestore") != null) {
			TokenList localTokenList = (TokenList) ((StateStore) registry
					.getObject("statestore")).get("tokenlist");
			if (localTokenList != null) {
				String[] localTokens = localTokenList.getTokens();
				for (int i = 0; i < localTokens.length; i++) {
					pendingOutputs.add(localTokens[i]);
				}
			}
		}

		// currentToken mirrors the head of the queue, which lets setQueryText ignore a token that
		// is already next in line.
		if (pendingOutputs.size() > 0) {
			currentToken = pendingOutputs.get(0);
		} else {
			currentToken = null;
		}

		reportProgress(currentToken, result.size());

		lastUsed = System.currentTimeMillis();

		// After the first fetch, the worker continues only while tokens are queued.
		fetchPending = false;
	}

	/**
	 * Capacity is PageSize times the column count, so 50 rows with 4 columns gives 200. A SELECT
	 * uses its column labels, while any other statement uses a single AffectRows column. A parse
	 * or configuration failure is ignored.
	 */
	private void initColumns() {
		String sPageSize = StringUtils.defaultIfEmpty(config.getProperty("PageSize"), "0");
		if (sPageSize != null) {
			int pageSize = 0;
			try {
				pageSize = new Integer(sPageSize).intValue();

				if (query.getStatement().getType() == SqlDialect.SELECT) {
					columnNames = collectColumnNames();
				} else {
					columnNames = new String[] {
							"AffectRows"
						};
				}
				cache.configure(pageSize * columnNames.length,
						columnNames);
			} catch (Exception ignore) {
			}
		}
	}

	private String[] collectColumnNames() {
		CloneableList columns = query.getStatement().getSelect().getColumnLabels();
		String[] labels = new String[columns.size()];

		for (int i = 0; i < columns.size(); i++) {
			labels[i] = ((String) columns.get(i));
		}
		return labels;
	}

	/**
	 * Values are written in columnNames order, so a row without a given key stores null in that
	 * column.
	 */
	private void fillCache(PageBuffer cache, List<PropertyBag> result)
			throws ServiceException {
		PageWriter writer = cache.createWriter();

		Iterator it = result.iterator();
		while (it.hasNext()) {
			PropertyBag row = (PropertyBag) it.next();
			writer.newRow();
			for (int i = 0; i < columnNames.length; i++) {
				String val = row.get(columnNames[i]);
				writer.setValue(i, (val == null) ? val : val.toString());
			}

		}
		cache.commit(writer);
	}

	private void reportProgress(String nextToken, int pageSize) {
		ColumnUtils.logPage(config, nextToken, pageSize, lastUsed);
	}

	class PageFetchTask implements Runnable {
		@Override
		public void run() {
			try (ResourceScope local = ResourceScope.open()) {
				try {
					while (true) {
						if (local.isCancelled())
							break;
						if (!(fetchPending) && !(hasPendingTokens()))
							break;
						fetchNextPage();
					}

				} catch (Exception e) {
					// A key-not-found error goes to the inherited error field unless
					// ThrowsKeyNotFound is true. Every other error goes to fetchError, which is
					// read through getError2.
					if ((ExceptionConverter.getKeyNotFound(
							e) != null)
							&& !(config.getBoolean("ThrowsKeyNotFound",
									false))) {
						error = e;
					} else {
						fetchError = e;
					}
				} finally {
					// The buffer is finished whether the loop ends normally, by cancellation or by
					// an error.
					cache.finish();
				}
			}
		}
	}

}

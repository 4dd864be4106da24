package RenvaNo;

import java.util.Hashtable;
import java.util.List;

// The PagedResultReader as TimedResultReader runs it: start begins fetching the pages in the background into the queue.
public class AsyncQueryRunner extends PagedResultReader {
	public AsyncQueryRunner(QueryContext context, ClientConnection connection, RequestContext registry, Hashtable properties,
			SiteContext rowSource, ResultHolder query, Object target, int pagingMode) throws ServiceException {
		super(context, connection, registry, properties, rowSource, query, target, pagingMode);
	}

	public PageBuffer getQueue() {
		return getCache();
	}

	public void start() {
		startWorker();
	}

	// the token of the page being fetched
	public String getSource() throws Exception {
		return getQueryText();
	}

	// the error that stopped the fetching
	public Exception getExecutionError() {
		return getError2();
	}

	public List<PropertyBag> getFields() throws Exception {
		return getSchemaRows();
	}

	public SchemaContext getMetadata() throws Exception {
		return getProcedureParams();
	}
}

/*
 * Base for request handlers that read rows through a provider's connection. The constructor stores
 * the provider, request, target and options, and takes the connection from the provider once.
 * getRows runs open and then fetchRows, so each subclass starts its request before its rows are
 * read.
 */
package RenvaNo;

import java.util.Hashtable;
import java.util.List;

	/**
	 * Base class for request handlers.
	 */
	public abstract class AbstractRequestHandler implements
			ClientTask, Finishable {

		protected ClientConnection context;
		protected SharePointDataProvider provider;
		protected RequestContext request;
		protected Object target;
		protected Hashtable options;

		protected AbstractRequestHandler(SharePointDataProvider provider,
				RequestContext request,
				Object target, Hashtable options) {
			this.request = request;
			this.target = target;
			this.options = options;
			this.provider = provider;
			// The provider must be non-null, because its connection is read here and kept for the
			// handler's lifetime.
			this.context = this.provider.getConnection();
		}

		public ClientConnection getContext() {
			return context;
		}

		// starts the request; fetchRows then reads its rows
		public abstract void open() throws Exception;

		public abstract List<PropertyBag> fetchRows() throws Exception;

		@Override
		public List<PropertyBag> getRows() throws Exception {
			open();
			return fetchRows();
		}
	}

package RenvaNo;

// Base of a REST ADO operation that reads Atom feeds of the site: loadInputs takes the connection (settings), a copy of the
// inputs as the HTTP request options (request) and the site URL; executor runs an operation (HttpOperationHandler) with those
// options, its rows coming back to this object (a ResultCallback).
public class SharePointRestBase implements ResultCallback {
	protected ClientConnection settings;
	protected PropertyBag request;
	protected String site;
	protected RequestContext context;
	protected Executor executor;

	// runs an operation with given inputs in the context of this operation
	public static class Executor {
		private final RequestContext context;

		public Executor(RequestContext context) {
			this.context = context;
		}

		public void run(Describable operation, PropertyBag input, ResultCallback callback) throws ServiceException {
			context.execute(operation, input, callback);
		}
	}

	// a row of the feed (the subclass keeps it)
	public void onRow(PropertyBag row) throws ServiceException {
		addRow(row);
	}

	public void addRow(PropertyBag row) throws ServiceException {
	}

	protected void loadInputs(RequestContext ctx) throws ServiceException {
		context = ctx;
		Object conn = ctx.getAttribute("connection");
		request = new PropertyBag();
		request.copyFrom(ctx.getInput());
		if (conn instanceof ClientConnection) {
			settings = (ClientConnection) conn;
		} else {
			java.util.Hashtable<String, String> props = new java.util.Hashtable<String, String>();
			for (String name : request.getNames())
				if (request.get(name) != null)
					props.put(name.toLowerCase(), request.get(name));
			settings = new ClientConnection("SharePoint", props, new AttributeMap());
		}
		site = StringUtils.defaultIfEmpty(request.get("url"), settings.getUrl());
		if (StringUtils.isNullOrEmpty(site))
			throw ErrorFactory2.error("The site URL is required.");
		executor = new Executor(ctx);
	}
}

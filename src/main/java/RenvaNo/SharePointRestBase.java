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

	// the connection the engine gave the operation (attribute "connection"), else one made from the inputs
	static ClientConnection connectionOf(RequestContext ctx, PropertyBag inputs) {
		Object conn = ctx.getAttribute("connection");
		if (conn instanceof ClientConnection)
			return (ClientConnection) conn;
		java.util.Hashtable<String, String> props = new java.util.Hashtable<String, String>();
		for (String name : inputs.getNames())
			if (inputs.get(name) != null)
				props.put(name.toLowerCase(), inputs.get(name));
		return new ClientConnection("SharePoint", props, new AttributeMap());
	}

	// a row of the feed (the subclass keeps it)
	public void onRow(PropertyBag row) throws ServiceException {
		addRow(row);
	}

	public void addRow(PropertyBag row) throws ServiceException {
	}

	protected void loadInputs(RequestContext ctx) throws ServiceException {
		context = ctx;
		request = new PropertyBag();
		request.copyFrom(ctx.getInput());
		settings = connectionOf(ctx, request);
		site = StringUtils.defaultIfEmpty(request.get("url"), settings.getUrl());
		if (StringUtils.isNullOrEmpty(site))
			throw OperationErrorFactory.error("The site URL is required.");
		executor = new Executor(ctx);
	}
}

package RenvaNo;

// The core layer of the connection stack: keeps the current query context (the last one set or prepared), closes it with
// the session; its openSession is the layer below (DelegatingDatabase's), as each layer's.
public class CoreConnection extends DelegatingDatabase {
	private SiteContext current;

	public CoreConnection(SharePointContext owner, SchemaConnection delegate) {
		super(owner, delegate);
	}

	@Override
	public void setContext(SiteContext context) throws Exception {
		current = context;
		super.setContext(context);
	}

	@Override
	public SiteContext createResultSet(ResultHolder command) throws Exception {
		SiteContext context = super.createResultSet(command);
		if (context != null)
			current = context;
		return context;
	}

	@Override
	public RowReader createReader(SiteContext context) throws Exception {
		DiagnosticLogger logger = owner.getLogger();
		if (logger != null && context.getSettings() != null && context.getSettings().getCommand() != null)
			logger.log(2, Messages.LOG_CATEGORY, "Executing query: " + context.getSettings().getCommand().getQueryText());
		return super.createReader(context);
	}

	@Override
	public void closeSession() throws Exception {
		if (current != null) {
			current.close();
			current = null;
		}
		delegate.closeSession();
	}
}

package RenvaNo;

// Base of results wrapping another result, with the usage tracker their reads are reported to.
public abstract class ResultWrapper {
	protected final ServerContext context;
	protected final Object delegate;
	protected final UsageTracker tracker;
	protected final String trackingKey;
	protected boolean trackingDisabled;

	protected ResultWrapper(ServerContext context, Object delegate, UsageTracker tracker) {
		this.context = context;
		this.delegate = delegate;
		this.tracker = tracker;
		this.trackingKey = context == null ? null : context.getProperty("url");
	}
}

package RenvaNo;

// What a function substitution runs for: the connection (null when normalizing without one) and the statement.
public final class FilterContext {
	private final SharePointContext connection;
	private final Node statement;

	public FilterContext(SharePointContext connection, Node statement) {
		this.connection = connection;
		this.statement = statement;
	}
}

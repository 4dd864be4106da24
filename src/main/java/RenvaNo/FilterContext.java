package RenvaNo;

// What a function substitution runs for: the connection (null when normalizing without one) and the statement.
public final class FilterContext {
	private final SharePointConnection4 connection;
	private final Node statement;

	public FilterContext(SharePointConnection4 connection, Node statement) {
		this.connection = connection;
		this.statement = statement;
	}
}

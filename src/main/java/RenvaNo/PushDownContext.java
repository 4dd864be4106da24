package RenvaNo;

// What a pushdown plan is made for: the statement, the connection options and the connection.
public class PushDownContext {
	private final QueryCommand statement;
	private final PropertyBag options;
	private final SharePointContext connection;

	public PushDownContext(QueryCommand statement, PropertyBag options, SharePointContext connection) {
		this.statement = statement;
		this.options = options == null ? new PropertyBag() : options;
		this.connection = connection;
	}

	public QueryCommand getStatement() {
		return statement;
	}

	public PropertyBag getOptions() {
		return options;
	}

	public SharePointContext getConnection() {
		return connection;
	}
}

package RenvaNo;

// The result of enumerating list items: the connection's result of the query that selected them.
public class ListResult implements QueryResult {
	private final QueryResult result;

	public ListResult(QueryResult result) {
		this.result = result;
	}

	@Override
	public CompletionStatus getStatus() {
		return result.getStatus();
	}
}

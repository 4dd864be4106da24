package RenvaNo;

// The result of the current statement of a MultiStatement, whose status it reports.
public class MultiStatementResult implements QueryResult {
	private final MultiStatement owner;
	private final QueryResult result;

	public MultiStatementResult(MultiStatement owner, QueryResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public CompletionStatus getStatus() {
		return result == null ? CompletionStatus.None : result.getStatus();
	}
}

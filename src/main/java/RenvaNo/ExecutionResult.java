package RenvaNo;

// What a DDL statement run on the schema connection returned: the reader over its result rows.
public class ExecutionResult {
	private final RowReader reader;

	public ExecutionResult(RowReader reader) {
		this.reader = reader;
	}

	public RowReader getReader() {
		return reader;
	}
}

package RenvaNo;

// A data source of the engine, a link in a chain (getNext): it runs a prepared query, evaluating what it can itself. This base
// reads each table of the query (read) and evaluates the rest locally (ExecutionPlan); a table it does not hold is asked of the next link.
public abstract class DataConnection {
	private final DataConnection next;

	protected DataConnection(DataConnection next) {
		this.next = next;
	}

	public DataConnection getNext() {
		return next;
	}

	public QueryResult execute(ExecutionPlan plan, ExpressionList<Expression> parameters, int timeout) throws Exception {
		return plan.run(this);
	}

	// the functions the query evaluates with (the catalogs DATABASE names are the connection's)
	public FunctionLibrary getFunctions() {
		return next == null ? ExpressionCompiler.BUILT_IN : next.getFunctions();
	}

	// the rows of a table of the query
	public RowReader read(Principal table, ExecutionPlan plan) throws Exception {
		if (next == null)
			throw ErrorFactory.create("The table {0} was not found.", table.getFullName());
		return next.read(table, plan);
	}
}

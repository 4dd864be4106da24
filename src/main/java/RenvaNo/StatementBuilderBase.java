package RenvaNo;

// Builds the execution plan of the statement of a query task (context).
public abstract class StatementBuilderBase {
	protected QueryTask context;

	public ExecutionPlan build(QueryTask context) throws Exception {
		this.context = context;
		return buildPlan();
	}

	protected abstract ExecutionPlan buildPlan() throws Exception;
}

package RenvaNo;

import java.util.ArrayList;
import java.util.Hashtable;

// A query run on the engine's chain of data sources (DataConnection): resolveMetadata looks up the table the command
// reads, optimize may rewrite the command, run prepares its ExecutionPlan (prepareStatement), executes it (executeQuery),
// passes the result through processResult and keeps it (fetch); invalidate drops the plan and the result kept.
public abstract class BaseQueryTask {
	// the session of a task: its driver options, the metadata of its tables and who is told of each result
	public interface TaskContext {
		boolean getBoolean(AttributeKey key, boolean defaultValue);

		MetadataProvider getMetadata();

		ResultListener getResultHandler();
	}

	public interface ResultListener {
		void handle(TableInfo table, QueryCommand command, QueryResult result) throws Exception;
	}

	// engine options of the query (QueryEngineMode...), and whether a plan and its result are kept between runs
	public static class Options extends Hashtable<String, String> {
		private boolean cacheEnabled;

		public boolean isCacheEnabled() {
			return cacheEnabled;
		}

		public void setCacheEnabled(boolean cacheEnabled) {
			this.cacheEnabled = cacheEnabled;
		}
	}

	// passthrough: the command goes to the source as written, without the engine's metadata work and rewrites
	public static class Passthrough {
		private boolean enabled;

		public boolean isEnabled() {
			return enabled;
		}
	}

	protected TaskContext context;
	private DataConnection dataConnection;
	protected QueryCommand command;
	protected final Options options = new Options();
	protected final Passthrough passthrough = new Passthrough();
	protected TableInfo tableInfo;
	protected ExecutionPlan preparedQuery;
	protected QueryResult cachedResult;
	protected ExpressionList<Expression> parameters;
	// 0: run the query; 2: no row can match (criteria always false, or no columns), the result is empty
	protected int executionMode;
	private int maxRows;
	private int timeout;

	// set up with setContext, setDataConnection and setCommand before it runs
	public TaskContext getContext() {
		return context;
	}

	public void setContext(TaskContext context) {
		this.context = context;
	}

	public void setDataConnection(DataConnection dataConnection) {
		this.dataConnection = dataConnection;
	}

	// the command to run; its parameters are those of the run unless setParameters gives others
	public void setCommand(QueryCommand command) {
		if (parameters == null || this.command != null && parameters == this.command.getParameters())
			parameters = command.getParameters();
		this.command = command;
	}

	public DataConnection getDataConnection() {
		return dataConnection;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public int getTimeout() {
		return timeout;
	}

	// the result of the last run
	public QueryResult getResult() {
		return cachedResult;
	}

	// the table the command reads or writes, as the metadata knows it (null when none, DUAL or unknown)
	public void resolveMetadata() throws Exception {
		tableInfo = null;
		Principal t = command.getNode().getTable();
		if (passthrough.isEnabled() || t == null || t.getName() == null || QueryUtils.isDummyTable(t.getName()) || context.getMetadata() == null)
			return;
		TableInfo[] tables = context.getMetadata().getTables(t.getCatalog(), t.getSchema(), t.getName());
		if (tables != null && tables.length > 0)
			tableInfo = tables[0];
	}

	// rewrites of the command before it runs; true when the command changed
	public boolean optimize() throws Exception {
		return false;
	}

	protected void resolveCommand(QueryCommand command) throws Exception {
	}

	public boolean isExecutable() {
		return true;
	}

	public void run() throws Exception {
		prepareStatement();
		fetch();
	}

	protected void prepareStatement() throws Exception {
		if (preparedQuery == null)
			preparedQuery = prepare(getDataConnection(), new ResultHolder(command, maxRows, null, null));
	}

	// the plan of the query the holder carries, with the task's options (QueryEngineMode) among its properties
	protected ExecutionPlan prepare(DataConnection connection, ResultHolder holder) throws Exception {
		holder.getProperties().putAll(options);
		return new ExecutionPlan(holder);
	}

	// runs the query (unless no row can match) and keeps the result; a result kept is reused until invalidated
	protected void fetch() throws Exception {
		refresh();
		if (cachedResult == null)
			cachedResult = processResult(executionMode == 2 ? new MemoryTable(new ColumnDefinition[0], new ArrayList<Object[]>()) : executeQuery());
	}

	protected void refresh() throws Exception {
	}

	protected void invalidate() {
		preparedQuery = null;
		cachedResult = null;
	}

	protected QueryResult executeQuery() throws Exception {
		prepareStatement();
		return getDataConnection().execute(preparedQuery, parameters, timeout);
	}

	protected QueryResult processResult(QueryResult result) throws Exception {
		return result;
	}

	// the columns of the table the command reads (none when unknown)
	protected ColumnDefinition[] getDataMetadata() throws Exception {
		ColumnDefinition[] columns = null;
		if (tableInfo != null && context.getMetadata() != null)
			columns = context.getMetadata().getColumns(tableInfo.getCatalog(), tableInfo.getSchema(), tableInfo.getName());
		return columns == null ? new ColumnDefinition[0] : columns;
	}
}

package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// A data change the engine runs (INSERT/UPSERT with its rows): execute takes the arguments, resolves the target table,
// validates the statement's columns against it and creates the executor, which runs the statement in the batch mode
// chooseBatchMode picks (0 row by row, 1 bulk upsert from buildBulkUpsert, 2 batch, 3 general batch).
public abstract class BaseStatement {
	// the session of a statement: whether it is skipped, passthrough (getSettings), driver options, table options
	// (other:tableoptions such as BULK_UPSERT), metadata, and the running of SQL
	public interface StatementContext {
		boolean isSkipped();

		BaseQueryTask.Passthrough getSettings();

		String getOption(AttributeKey key);

		String getTableOptions(String table);

		MetadataProvider getMetadata();

		int executeUpdate(String sql, ExpressionList<Expression> arguments, int batchMode) throws Exception;
	}

	// runs the statement; the number of rows changed
	public interface Executor {
		int run() throws Exception;
	}

	protected StatementContext context;
	protected QueryCommand parsedStatement;
	protected Principal target;
	protected boolean validateEnabled = true;
	protected boolean upsertEnabled = true;
	protected Executor executor;
	protected ExpressionList<Expression> arguments;
	private final List<String> commands = new ArrayList<String>();
	private int commandFlags;

	public void setContext(StatementContext context) {
		this.context = context;
	}

	public void setStatement(QueryCommand statement) {
		this.parsedStatement = statement;
	}

	public void execute() throws Exception {
		if (context.isSkipped())
			return;
		prepareCallableArguments();
		if (hasTarget())
			target = resolveTarget();
		if (!context.getSettings().isEnabled() && validateEnabled)
			validate();
		executor = createExecutor();
	}

	// the values of the statement's parameters, in order
	protected void prepareCallableArguments() {
		arguments = parsedStatement.getParameters();
	}

	protected boolean hasTarget() {
		return parsedStatement.getStatement().getTarget() != null;
	}

	// the target with its definition from the metadata
	protected Principal resolveTarget() throws Exception {
		Principal t = parsedStatement.getStatement().getTarget();
		if (t.getDefinition() == null && context.getMetadata() != null) {
			TableInfo[] tables = context.getMetadata().getTables(t.getCatalog(), t.getSchema(), t.getName());
			if (tables != null && tables.length > 0)
				t.setDefinition(tables[0]);
		}
		return t;
	}

	// every column the statement names must be a column of the target
	protected void validate() throws Exception {
		ColumnDefinition[] columns = targetColumns();
		if (columns.length == 0)
			return;
		for (NamedSchemaElement e : parsedStatement.getStatement().getElements()) {
			boolean found = false;
			for (ColumnDefinition c : columns)
				found |= c.getColumnName().equalsIgnoreCase(e.getName());
			if (!found)
				throw ErrorFactory.create("The column {0} was not found in the table {1}.", e.getName(), target.getName());
		}
	}

	protected ColumnDefinition[] targetColumns() throws Exception {
		ColumnDefinition[] columns = target == null || context.getMetadata() == null ? null
			: context.getMetadata().getColumns(target.getCatalog(), target.getSchema(), target.getName());
		return columns == null ? new ColumnDefinition[0] : columns;
	}

	@SuppressWarnings("unchecked")
	protected Executor createExecutor() throws Exception {
		final int mode = chooseBatchMode(context.getMetadata(), parsedStatement.getStatement());
		final String sql = mode == 1
			? buildBulkUpsert((CloneableList<NamedSchemaElement>) parsedStatement.getStatement().getElements(), targetColumns())
			: SqlFormatter.create().format(parsedStatement.getStatement());
		return () -> context.executeUpdate(sql, arguments, mode);
	}

	protected int chooseBatchMode(MetadataProvider connection, Node inputNode) throws Exception {
		return 0;
	}

	// records the kind of command run (its flag and name)
	protected void setCommand(int flag, String name) {
		commandFlags |= flag;
		commands.add(name);
	}

	// after the executor ran: records INSERT for plain inserts
	public void finishStatement() throws Exception {
		if (parsedStatement.getInsert() != null && parsedStatement.getUpsert() == null)
			setCommand(4, "INSERT");
	}

	protected boolean useBulkUpsert() {
		return false;
	}

	protected boolean hasUpsertTarget() {
		return false;
	}

	protected Principal getUpsertQuery() {
		return null;
	}

	protected String buildBulkUpsert(CloneableList<NamedSchemaElement> tables, ColumnDefinition[] columnDefinitions) throws Exception {
		throw ErrorFactory.create("Bulk upsert is not supported for the table {0}.", target == null ? null : target.getName());
	}
}

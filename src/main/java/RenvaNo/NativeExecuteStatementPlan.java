package RenvaNo;

/**
 * A plan for executing native SQL statements.
 */
public class NativeExecuteStatementPlan extends DelegatingDatabase {
	/**
	 * Creates a new NativeExecuteStatementPlan instance with the specified connection and schema.
	 */
	public NativeExecuteStatementPlan(SharePointContext con, SchemaConnection schema) {
		super(con, schema);
	}

	/**
	 * Executes the native SQL statement of the given context and returns its result.
	 */
	@Override
	public DataBlock createCursor(SiteContext ctx, RowFactory cursor, int mode) throws Exception {
		JoinConstraint node = ctx.getSettings().getQuery().getStatement();
		// Only native-execute statements are accepted; any other statement raises a core error and
		// is not run.
		if (!(node instanceof SqlNativeExecuteStatement)) {
			throw ErrorFactory.create(ErrorCategory.CORE, "Expect a SqlNativeExecuteStatement.");
		}
		// The statement text is parsed again and run on the owner connection; the cursor and mode
		// arguments are not used here.
		QueryCommand query = QueryCommand.parse(((SqlNativeExecuteStatement) node).getStatementText());
		ResultHolder cursor2 = new ResultHolder();
		// The owner must be a ClientConnection, otherwise this cast throws.
		cursor2.setConnection((ClientConnection) owner);
		cursor2.setCommand(query);
		cursor2.setMode(1);
		cursor2.execute();
		return cursor2.getResult();
	}
}

package RenvaNo;

// A function the driver evaluates itself over the values of its arguments; session is the library (connection) it belongs to.
public abstract class SqlFunction extends FunctionDefinition {
	protected final FunctionLibrary session;

	public SqlFunction(FunctionLibrary library, String name, int type, int minArgs, int maxArgs) {
		super(name, type, minArgs, maxArgs, false);
		this.session = library;
	}

	@Override
	public boolean isBuiltIn() {
		return true;
	}

	@Override
	public abstract Object evaluate(QueryExecutionContext context, Object[] args) throws Exception;
}

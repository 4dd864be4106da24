package RenvaNo;

// A SQL function known by name: its result type (java.sql.Types), how many arguments it takes (maxArgs < 0: any) and whether
// it aggregates rows. A plain definition (SUBSTRINGOF) names a function the data source evaluates; SqlFunction has a local body.
public class FunctionDefinition implements CompiledExpression {
	private final String name;
	private final int resultType, minArgs, maxArgs;
	private final boolean aggregate;

	public FunctionDefinition(String name, int resultType, int minArgs, int maxArgs, boolean aggregate) {
		this.name = name;
		this.resultType = resultType;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
		this.aggregate = aggregate;
	}

	public String getText() {
		return name;
	}

	public String getType() {
		return "FUNC";
	}

	public int getResultType() {
		return resultType;
	}

	public boolean isBuiltIn() {
		return false;
	}

	public boolean isFixed() {
		return false;
	}

	public CompiledExpression bind(Context context) {
		return this;
	}

	public void checkArguments(Object[] args) throws ServiceException {
		if (args.length < minArgs || (maxArgs >= 0 && args.length > maxArgs))
			throw ErrorFactory.create(maxArgs == minArgs ? "The function {0} takes {1} argument(s)." : "The function {0} takes {1} to {2} arguments.", name, minArgs, maxArgs < 0 ? "any" : maxArgs);
	}

	public Object evaluate(QueryExecutionContext context, Object[] args) throws Exception {
		throw ErrorFactory.create("The function {0} is evaluated by the data source only.", name);
	}
}

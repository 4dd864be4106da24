package RenvaNo;

import java.sql.Types;

// Compiles a syntax tree expression into a CompiledExpression that evaluates it: columns through the context
// (QueryExecutionContext.resolveValue), functions through the FunctionLibrary (the bound one, else the context's session, else the
// built-in functions), operators and predicates as the tree evaluates constants (three-valued: NULL is unknown).
public class ExpressionCompiler implements EvaluatorFactory {
	public static final ExpressionCompiler DEFAULT = new ExpressionCompiler();
	static final FunctionLibrary BUILT_IN = new FunctionLibrary(null);

	public CompiledExpression compile(Expression expression) {
		return new Compiled(expression, null);
	}

	public ExpressionEvaluator create(Expression expression) {
		return new Compiled(expression, null);
	}

	// a value as a typed literal value
	public static TypedValue typed(Object v) {
		if (v == null || v instanceof TypedValue)
			return v == null ? TypedValue.getNull() : (TypedValue) v;
		int type = v instanceof Boolean ? Types.BOOLEAN : v instanceof Integer ? Types.INTEGER : v instanceof Long ? Types.BIGINT
				: v instanceof Number ? Types.DECIMAL : v instanceof java.util.Date ? Types.TIMESTAMP : Types.VARCHAR;
		return new TypedValue(type, v, null);
	}

	private static final class Compiled implements CompiledExpression, ExpressionEvaluator {
		private final Expression expression;
		private final FunctionLibrary library;

		Compiled(Expression expression, FunctionLibrary library) {
			this.expression = expression;
			this.library = library;
		}

		public String getText() {
			return expression instanceof FunctionCall ? ((FunctionCall) expression).getName() : SqlFormatter.create().format(expression);
		}

		public String getType() {
			return expression instanceof FunctionCall ? "FUNC" : "EXPR";
		}

		// a function the engine knows, not a custom (registered) one
		public boolean isBuiltIn() {
			return !(expression instanceof FunctionCall) || FunctionRegistry.find(getText()) == null;
		}

		public boolean isFixed() {
			return expression.isConstant();
		}

		public CompiledExpression bind(Context session) {
			return new Compiled(expression, session instanceof FunctionLibrary ? (FunctionLibrary) session : library);
		}

		public CompiledExpression compile(EvalContext context) {
			return bind(context.getCondition() instanceof Context ? (Context) context.getCondition() : null);
		}

		public Object evaluate(EvalContext context, Object args) throws Exception {
			return evaluate((QueryExecutionContext) context, (Object[]) args);
		}

		public Object evaluate(QueryExecutionContext context, Object[] args) throws Exception {
			FunctionLibrary lib = library != null ? library : context != null && context.getCondition() instanceof FunctionLibrary ? (FunctionLibrary) context.getCondition() : BUILT_IN;
			if (args != null && expression instanceof FunctionCall)
				return lib.evaluate(getText(), args, context);
			return new ExecutionPlan(lib, context).evaluate(expression).getValue();
		}

		// compares two values
		public Object evaluate(Object a, Object b, FilterOperator o) {
			return Predicate.truth(new ComparisonPredicate(new LiteralExpression(typed(a)), o, new LiteralExpression(typed(b))).createJob(false));
		}
	}
}

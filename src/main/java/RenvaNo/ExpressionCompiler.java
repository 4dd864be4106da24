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
				: v instanceof Number ? Types.DECIMAL : Types.VARCHAR;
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
			return new Run(lib, context).value(expression).getValue();
		}

		// compares two values
		public Object evaluate(Object a, Object b, FilterOperator o) {
			return Predicate.truth(new ComparisonPredicate(new LiteralExpression(typed(a)), o, new LiteralExpression(typed(b))).createJob(false));
		}
	}

	// one evaluation: the functions and the row
	private static final class Run {
		private final FunctionLibrary lib;
		private final QueryExecutionContext context;

		Run(FunctionLibrary lib, QueryExecutionContext context) {
			this.lib = lib;
			this.context = context;
		}

		private TypedValue value(Expression e) throws Exception {
			if (e instanceof FunctionCall) {
				FunctionCall f = (FunctionCall) e;
				Object[] args = new Object[f.getArguments().size()];
				for (int i = 0; i < args.length; i++)
					args[i] = value(f.getArguments().get(i)).getValue();
				return typed(lib.evaluate(f.getName(), args, context));
			}
			if (e instanceof ColumnNode)
				return typed(context == null ? null : context.resolveValue(((ColumnNode) e).getColumnName()));
			if (e instanceof QueryElement && ((QueryElement) e).getExpression() != null)
				return value(((QueryElement) e).getExpression());
			if (e instanceof BinaryExpression) {
				BinaryExpression b = (BinaryExpression) e;
				return new BinaryExpression(b.getOperator(), lit(b.getLeft()), lit(b.getRight())).evaluate();
			}
			if (e instanceof ConcatExpression)
				return new ConcatExpression(lits(((ConcatExpression) e).getOperands())).evaluate();
			if (e instanceof ComparisonPredicate) {
				ComparisonPredicate c = (ComparisonPredicate) e;
				Expression r = c.getRight() instanceof ConcatExpression ? new ConcatExpression(lits(((ConcatExpression) c.getRight()).getOperands()))
						: c.getRight() == null ? null : lit(c.getRight());
				return new ComparisonPredicate(lit(c.getLeft()), c.getOperator(), c.getQuantifier(), r, c.isNegated()).createJob(false);
			}
			if (e instanceof BetweenExpression) { // AND / OR: the dominant value of either side decides, else unknown if one is
				BetweenExpression b = (BetweenExpression) e;
				Boolean dominant = b.getOperator() == LogicalOperator.Or, l = Predicate.truth(value(b.getLeft()));
				if (dominant.equals(l))
					return Predicate.valueOf(l);
				Boolean r = Predicate.truth(value(b.getRight()));
				return Predicate.valueOf(dominant.equals(r) ? r : l == null || r == null ? null : !dominant);
			}
			if (e instanceof NotExpression) {
				Boolean b = Predicate.truth(value(((NotExpression) e).getOperand()));
				return Predicate.valueOf(b == null ? null : !b);
			}
			return e.evaluate();
		}

		private Expression lit(Expression e) throws Exception {
			return new LiteralExpression(value(e));
		}

		private Expression[] lits(Expression[] operands) throws Exception {
			Expression[] values = new Expression[operands.length];
			for (int i = 0; i < values.length; i++)
				values[i] = lit(operands[i]);
			return values;
		}
	}
}

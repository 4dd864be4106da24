package RenvaNo;

// left op right: =, <>, <, <=, >, >=, LIKE, IS [NOT] (NULL), [NOT] IN (value list); the quantifier is ALL/ANY/SOME or a modifier.
public class ComparisonPredicate extends AbstractQueryTask {
	private final Expression left;
	private final FilterOperator operator;
	private final String quantifier;
	private final Expression right;
	private final boolean negated;

	public ComparisonPredicate(Expression left, FilterOperator operator, Expression right) {
		this(left, operator, null, right, false);
	}

	public ComparisonPredicate(Expression left, FilterOperator operator, String quantifier, Expression right) {
		this(left, operator, quantifier, right, false);
	}

	public ComparisonPredicate(Expression left, FilterOperator operator, String quantifier, Expression right, boolean negated) {
		this.left = left;
		this.operator = operator;
		this.quantifier = quantifier;
		this.right = right;
		this.negated = negated;
	}

	public Expression getLeft() {
		return left;
	}

	public Expression getRight() {
		return right;
	}

	public FilterOperator getOperator() {
		return operator;
	}

	public String getQuantifier() {
		return quantifier;
	}

	public boolean isNegated() {
		return negated;
	}

	// the parts a copy with other sides or another quantifier is built from: new ComparisonPredicate(l, getFlags(), q, r, getOptions())
	public FilterOperator getFlags() {
		return operator;
	}

	public boolean getOptions() {
		return negated;
	}

	// the operator as SQL text; a CUSTOM operator is named by the quantifier
	public String getOperatorName() {
		switch (operator) {
		case EQUAL: return "=";
		case BIGGER_EQUAL: return ">=";
		case BIGGER: return ">";
		case SMALLER_EQUAL: return "<=";
		case SMALLER: return "<";
		case NOT_EQUAL: return "<>";
		case IS_NOT: return "IS NOT";
		case NOT_IN: return "NOT IN";
		case DISTINCT_FROM: return "IS DISTINCT FROM";
		case NOT_DISTINCT_FROM: return "IS NOT DISTINCT FROM";
		case CUSTOM: return quantifier;
		default: return operator.name();
		}
	}

	// the name of the column compared (left side first)
	public String getName() {
		return getLeftName() != null ? getLeftName() : getRightName();
	}

	public String getColumnName() {
		return getName();
	}

	public String getLeftName() {
		return left instanceof NamedSchemaElement ? ((NamedSchemaElement) left).getName() : null;
	}

	public String getRightName() {
		return right instanceof NamedSchemaElement ? ((NamedSchemaElement) right).getName() : null;
	}

	@Override
	public void execute(QueryVisitor visitor) throws Exception {
		visitor.visitExpression(this);
	}

	// can be evaluated without data: both sides are constants
	@Override
	public boolean handleFlag(boolean caseSensitive) {
		return left.isConstant() && (right == null || right.isConstant());
	}

	// the value of the comparison of constant sides (NULL when unknown)
	@Override
	public TypedValue createJob(boolean caseSensitive) {
		TypedValue a = left.evaluate();
		Boolean result;
		if (operator == FilterOperator.IN || operator == FilterOperator.NOT_IN) {
			java.util.List<TypedValue> values = new java.util.ArrayList<TypedValue>();
			for (Expression v : right instanceof ConcatExpression ? ((ConcatExpression) right).getOperands() : new Expression[] { right })
				values.add(v.evaluate());
			result = in(a, values, operator == FilterOperator.NOT_IN, caseSensitive);
		} else {
			result = test(a, operator, right == null ? TypedValue.getNull() : right.evaluate(), caseSensitive);
		}
		return valueOf(result == null || !negated ? result : Boolean.valueOf(!result));
	}

	// whether left is one of values (NULL when unknown); ExecutionPlan's rows are compared here too
	static Boolean in(TypedValue left, java.util.List<TypedValue> values, boolean not, boolean caseSensitive) {
		Boolean r = Boolean.FALSE;
		for (TypedValue v : values) {
			Boolean x = test(left, FilterOperator.EQUAL, v, caseSensitive);
			if (Boolean.TRUE.equals(x)) {
				r = Boolean.TRUE;
				break;
			}
			if (x == null)
				r = null;
		}
		return r == null || !not ? r : (Boolean) !r;
	}

	// a op b (NULL when unknown)
	static Boolean test(TypedValue a, FilterOperator op, TypedValue b, boolean caseSensitive) {
		if (op == FilterOperator.IS || op == FilterOperator.IS_NOT) {
			boolean same = b.isNull() ? a.isNull() : !a.isNull() && a.toBoolean(false) == b.toBoolean(false);
			return same == (op == FilterOperator.IS);
		}
		if (op == FilterOperator.DISTINCT_FROM || op == FilterOperator.NOT_DISTINCT_FROM) {
			boolean same = a.isNull() || b.isNull() ? a.isNull() && b.isNull() : compare(a, b, caseSensitive) == 0;
			return same == (op == FilterOperator.NOT_DISTINCT_FROM);
		}
		if (a.isNull() || b.isNull())
			return null;
		if (op == FilterOperator.LIKE)
			return LikePattern.matches(a.format(""), b.format(""), caseSensitive);
		if (op == FilterOperator.CONTAINS)
			return a.format("").toLowerCase().contains(b.format("").toLowerCase());
		int c = compare(a, b, caseSensitive);
		switch (op) {
		case EQUAL: return c == 0;
		case NOT_EQUAL: return c != 0;
		case BIGGER: return c > 0;
		case BIGGER_EQUAL: return c >= 0;
		case SMALLER: return c < 0;
		case SMALLER_EQUAL: return c <= 0;
		default: throw ErrorFactory.create("The operator {0} cannot be evaluated locally.", op);
		}
	}

	@Override
	public Object clone() {
		return new ComparisonPredicate((Expression) left.clone(), operator, quantifier, right == null ? null : (Expression) right.clone(), negated);
	}
}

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
		if (operator == FilterOperator.IS || operator == FilterOperator.IS_NOT) {
			TypedValue b = right == null ? TypedValue.getNull() : right.evaluate();
			result = (b.isNull() ? a.isNull() : !a.isNull() && a.toBoolean(false) == b.toBoolean(false)) == (operator == FilterOperator.IS);
		} else if (operator == FilterOperator.IN || operator == FilterOperator.NOT_IN) {
			Expression[] values = right instanceof ConcatExpression ? ((ConcatExpression) right).getOperands() : new Expression[] { right };
			result = a.isNull() ? null : Boolean.FALSE;
			for (int i = 0; result != null && !result && i < values.length; i++) {
				TypedValue b = values[i].evaluate();
				result = b.isNull() ? null : Boolean.valueOf(compare(a, b, caseSensitive) == 0);
			}
			if (result != null && operator == FilterOperator.NOT_IN) {
				result = !result;
			}
		} else {
			TypedValue b = right.evaluate();
			result = a.isNull() || b.isNull() ? null : Boolean.valueOf(test(a, b, caseSensitive));
		}
		return valueOf(result == null || !negated ? result : Boolean.valueOf(!result));
	}

	private boolean test(TypedValue a, TypedValue b, boolean caseSensitive) {
		if (operator == FilterOperator.LIKE) {
			String pattern = b.format("").replaceAll("([\\\\.\\[\\]{}()*+?^$|])", "\\\\$1").replace("%", ".*").replace("_", ".");
			return (caseSensitive ? a.format("") : a.format("").toLowerCase()).matches(caseSensitive ? pattern : pattern.toLowerCase());
		}
		int c = compare(a, b, caseSensitive);
		switch (operator) {
		case EQUAL: case NOT_DISTINCT_FROM: return c == 0;
		case NOT_EQUAL: case DISTINCT_FROM: return c != 0;
		case BIGGER: return c > 0;
		case BIGGER_EQUAL: return c >= 0;
		case SMALLER: return c < 0;
		case SMALLER_EQUAL: return c <= 0;
		default: return a.format("").toLowerCase().contains(b.format("").toLowerCase());
		}
	}

	@Override
	public Object clone() {
		return new ComparisonPredicate((Expression) left.clone(), operator, quantifier, right == null ? null : (Expression) right.clone(), negated);
	}
}

package RenvaNo;

// ReplaceCaseWithNotIn: a comparison of a two-way CASE with a constant becomes the CASE's condition, or its negation:
// CASE WHEN x IN (1, 2) THEN 1 ELSE 0 END = 0 becomes x NOT IN (1, 2) (IN and NOT IN, = and <>... swap; else NOT (...)).
final class CaseReplacer extends ExpressionRewriter {
	public void replace(QueryCommand command) throws Exception {
		rewrite(command);
	}

	@Override
	protected AbstractQueryTask rewritePredicate(AbstractQueryTask p) throws Exception {
		p = super.rewritePredicate(p);
		if (!(p instanceof ComparisonPredicate) || ((ComparisonPredicate) p).getOperator() != FilterOperator.EQUAL) {
			return p;
		}
		ComparisonPredicate c = (ComparisonPredicate) p;
		Expression value = c.getLeft() instanceof ConditionalNode ? c.getRight() : c.getLeft();
		Expression e = c.getLeft() instanceof ConditionalNode ? c.getLeft() : c.getRight();
		if (!(e instanceof ConditionalNode) || value == null || !value.isConstant()) {
			return p;
		}
		ConditionalNode when = (ConditionalNode) e;
		Expression then = when.getLeftOperand().getExpression();
		Expression otherwise = when.getRightOperand() == null ? null : when.getRightOperand().getExpression();
		if (!(when.getChild() instanceof AbstractQueryTask) || then == null || otherwise == null || !then.isConstant() || !otherwise.isConstant()) {
			return p;
		}
		boolean isThen = same(value, then), isElse = same(value, otherwise);
		if (isThen == isElse) {
			return p;
		}
		AbstractQueryTask condition = (AbstractQueryTask) when.getChild();
		return isThen ? condition : negate(condition);
	}

	private static boolean same(Expression a, Expression b) {
		TypedValue x = a.evaluate(), y = b.evaluate();
		return !x.isNull() && !y.isNull() && Predicate.compare(x, y, true) == 0;
	}

	static AbstractQueryTask negate(AbstractQueryTask p) {
		if (p instanceof ComparisonPredicate) {
			ComparisonPredicate c = (ComparisonPredicate) p;
			FilterOperator o = c.getOperator(), n = o == FilterOperator.IN ? FilterOperator.NOT_IN : o == FilterOperator.NOT_IN ? FilterOperator.IN
					: o == FilterOperator.EQUAL ? FilterOperator.NOT_EQUAL : o == FilterOperator.NOT_EQUAL ? FilterOperator.EQUAL
					: o == FilterOperator.IS ? FilterOperator.IS_NOT : o == FilterOperator.IS_NOT ? FilterOperator.IS : null;
			if (n != null && c.getQuantifier() == null) {
				return new ComparisonPredicate(c.getLeft(), n, null, c.getRight(), c.isNegated());
			}
		}
		return p instanceof NotExpression && ((NotExpression) p).getOperand() instanceof AbstractQueryTask
				? (AbstractQueryTask) ((NotExpression) p).getOperand() : new NotExpression(p);
	}
}

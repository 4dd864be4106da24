package RenvaNo;

import java.util.List;

// Pushes NOT down to the comparisons: NOT (a = 1 OR b > 2)  ->  a <> 1 AND b <= 2; NOT NOT p  ->  p; NOT a IN (..)  ->
// a NOT IN (..). A NOT that cannot be pushed (EXISTS, IN subquery) stays.
final class CriteriaWithNotStep extends NormalizationStep {
	CriteriaWithNotStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.CriteriaWithNot, metadata, errors);
	}

	@Override
	protected AbstractQueryTask predicate(AbstractQueryTask p) {
		AbstractQueryTask r = p instanceof NotExpression ? negate(((NotExpression) p).getOperand()) : null;
		return r != null ? r : p;
	}

	// the negation of the condition without a NOT on top, else null
	static AbstractQueryTask negate(Expression e) {
		if (e instanceof NotExpression) {
			return (AbstractQueryTask) ((NotExpression) e).getOperand();
		}
		if (e instanceof BetweenExpression) {
			BetweenExpression b = (BetweenExpression) e;
			return new BetweenExpression(negation(b.getLeft()), b.getOperator() == AND ? OR : AND, negation(b.getRight()));
		}
		if (!(e instanceof ComparisonPredicate)) {
			return null;
		}
		ComparisonPredicate c = (ComparisonPredicate) e;
		FilterOperator op = c.getOperator();
		if (op == FilterOperator.LIKE || c.isNegated()) {
			return new ComparisonPredicate(c.getLeft(), op, c.getQuantifier(), c.getRight(), !c.isNegated());
		}
		FilterOperator[] pairs = { FilterOperator.EQUAL, FilterOperator.NOT_EQUAL, FilterOperator.BIGGER, FilterOperator.SMALLER_EQUAL,
				FilterOperator.BIGGER_EQUAL, FilterOperator.SMALLER, FilterOperator.IS, FilterOperator.IS_NOT, FilterOperator.IN,
				FilterOperator.NOT_IN, FilterOperator.DISTINCT_FROM, FilterOperator.NOT_DISTINCT_FROM };
		String q = c.getQuantifier();
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i] == op) {
				// NOT (a > ALL s) is a <= ANY s
				String quantifier = "ALL".equalsIgnoreCase(q) ? "ANY" : "ANY".equalsIgnoreCase(q) || "SOME".equalsIgnoreCase(q) ? "ALL" : q;
				return new ComparisonPredicate(c.getLeft(), pairs[i ^ 1], quantifier, c.getRight(), false);
			}
		}
		return null;
	}

	private static Expression negation(Expression e) {
		AbstractQueryTask r = negate(e);
		return r != null ? r : new NotExpression(e);
	}
}

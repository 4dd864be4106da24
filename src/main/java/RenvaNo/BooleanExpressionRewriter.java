/*
 * Rewrites criteria so that BETWEEN and NOT nodes end up with predicate operands. An operand that
 * is a bare expression is wrapped as the comparison "operand IS TRUE". BETWEEN operands are
 * rewritten recursively first, NOT operands are not, and every other kind of criteria goes to the
 * inherited rewrite.
 */
package RenvaNo;

class BooleanExpressionRewriter extends QueryRewriter {
	@Override
	protected Predicate rewriteCriteria(Predicate criteria)
			throws Exception {
		if (criteria instanceof BetweenExpression) {
			BetweenExpression exp = (BetweenExpression) criteria;
			Expression left = rewriteTree(exp.getLeft());
			if (!(left instanceof Predicate)) {
				ComparisonPredicate dpredicate1 = new ComparisonPredicate(left, FilterOperator.IS, "PREDICT TRUE", new LiteralExpression(TypedValue.getTrue()));
				left = dpredicate1;
			}

			Expression right = rewriteTree(exp.getRight());
			if (!(right instanceof Predicate)) {
				ComparisonPredicate dpredicate2 = new ComparisonPredicate(right, FilterOperator.IS, "PREDICT TRUE", new LiteralExpression(TypedValue.getTrue()));

				right = dpredicate2;
			}
			// This is an identity check: a new node is built only when an operand changed, so an
			// unchanged BETWEEN falls through and the same object is returned.
			if (left != exp.getLeft() || right != exp.getRight()) {
				BetweenExpression nbe = new BetweenExpression(left, exp.getOperator(), right);
				return nbe;
			}
		} else if (criteria instanceof NotExpression) {
			NotExpression exp = (NotExpression) criteria;
			Expression operand = exp.getOperand();
			if (!(operand instanceof Predicate)) {
				TypedValue t = new TypedValue(DataType.BOOLEAN, "TRUE");
				ComparisonPredicate dpredicate = new ComparisonPredicate(operand, FilterOperator.IS, "PREDICT TRUE", new LiteralExpression(t));
				return new NotExpression(dpredicate);
			}
		} else {
			return super.rewriteCriteria(criteria);
		}
		return criteria;

	}
}

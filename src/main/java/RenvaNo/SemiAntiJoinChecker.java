package RenvaNo;

// Finds whether a query's WHERE has a condition that SemiAntiJoinIN / SemiAntiJoinEXISTS turn into a join: an AND-ed
// x [NOT] IN (SELECT c FROM ...) with one plain or aliased column, or [NOT] EXISTS (SELECT .. FROM t WHERE ..) over one table.
final class SemiAntiJoinChecker {
	private boolean applicable;

	public void check(Node node) {
		applicable = false;
		if (node instanceof FromTable && ((FromTable) node).getSource() != null) {
			for (Expression p : PredicateNormalizer.conjuncts(((FromTable) node).getWhere())) {
				applicable |= isCandidate(p, NormalizationType.SemiAntiJoinIN);
			}
		}
	}

	public boolean isApplicable() {
		return applicable;
	}

	// the condition without its NOT
	static Expression positive(Expression p) {
		return p instanceof NotExpression ? ((NotExpression) p).getOperand() : p;
	}

	static boolean isCandidate(Expression p, NormalizationType type) {
		Expression e = positive(p);
		if (type == NormalizationType.SemiAntiJoinIN) {
			if (!(e instanceof InExpression) || !(((InExpression) e).getTarget() instanceof ParenExpression)) {
				return false;
			}
			Feature q = ((ParenExpression) ((InExpression) e).getTarget()).getInner();
			return q instanceof FromTable && q.getColumns().size() == 1 && column(q.getColumns().get(0)) != null;
		}
		if (!(e instanceof ParenExpression) || !(((ParenExpression) e).getInner() instanceof FromTable)) {
			return false;
		}
		FromTable q = (FromTable) ((ParenExpression) e).getInner();
		return q.getSource() != null && q.getSource().isTable() && !q.getSource().hasJoin() && q.getGroupBy().isEmpty()
				&& q.getHaving() == null && q.getLimit() == null;
	}

	// the name the subquery's result column is known by outside it
	static String column(NamedSchemaElement item) {
		return item.hasAlias() ? item.getAlias() : item instanceof ColumnNode && !(item instanceof IdExpression) ? item.getName() : null;
	}
}

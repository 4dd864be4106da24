package RenvaNo;

import java.util.List;

// Writes quantified comparisons with a subquery without the quantifier: a = ANY (s)  ->  a IN (s); a <> ALL (s)  ->
// NOT a IN (s); a > ALL (SELECT b ..)  ->  a > (SELECT MAX(b) ..); a > ANY  ->  MIN; a < ALL  ->  MIN; a < ANY  ->  MAX.
final class ComparisonQuantifierStep extends NormalizationStep {
	ComparisonQuantifierStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.ComparisonQuantifier, metadata, errors);
	}

	@Override
	protected AbstractQueryTask predicate(AbstractQueryTask p) {
		ComparisonPredicate c = p instanceof ComparisonPredicate ? (ComparisonPredicate) p : null;
		String q = c == null ? null : c.getQuantifier();
		boolean all = "ALL".equalsIgnoreCase(q);
		if (!all && !"ANY".equalsIgnoreCase(q) && !"SOME".equalsIgnoreCase(q) || !(c.getRight() instanceof ParenExpression)) {
			return p;
		}
		ParenExpression sub = (ParenExpression) c.getRight();
		FilterOperator op = c.getOperator();
		AbstractQueryTask r = null;
		if (op == FilterOperator.EQUAL && !all || op == FilterOperator.NOT_EQUAL && all) {
			r = new InExpression(c.getLeft(), sub);
			r = all ? new NotExpression(r) : r;
		} else if (op != FilterOperator.EQUAL && op != FilterOperator.NOT_EQUAL && sub.getInner() instanceof FromTable) {
			FromTable inner = (FromTable) sub.getInner();
			if (inner.getColumns().size() != 1 || !inner.getGroupBy().isEmpty() || inner.isDistinct() || hasAggregate(inner) || inner.getColumns().get(0) instanceof IdExpression) {
				return p;
			}
			boolean max = (op == FilterOperator.BIGGER || op == FilterOperator.BIGGER_EQUAL) == all;
			CloneableList<NamedSchemaElement> items = new CloneableList<NamedSchemaElement>();
			items.add(new ExpressionColumn(max ? "MAX" : "MIN", new ExpressionList<Expression>(valueOf(inner.getColumns().get(0)))));
			inner.setColumns(items);
			r = new ComparisonPredicate(c.getLeft(), op, sub);
		} else {
			return p;
		}
		return c.isNegated() ? new NotExpression(r) : r;
	}
}

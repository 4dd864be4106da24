package RenvaNo;

import java.util.List;

// Replaces select-list aliases in GROUP BY, ORDER BY or HAVING (the step's type) by the expressions they name:
// SELECT a + 1 AS x .. ORDER BY x  ->  ORDER BY a + 1.
final class ReplaceAliasStep extends NormalizationStep {
	ReplaceAliasStep(MetadataProvider metadata, List<Exception> errors, NormalizationType type) {
		super(type, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		CloneableList<NamedSchemaElement> items = q.getColumns();
		ExpressionReplacer aliases = new ExpressionReplacer() {
			public boolean shouldReplace(Expression node, Expression container) {
				return aliased(items, node, items.size()) != null;
			}

			public Expression replace(Expression node, Expression container) {
				return valueOf(aliased(items, node, items.size()));
			}
		};
		if (normalizeType == NormalizationType.ReplaceAliasInGroupBy) {
			CloneableList<Expression> group = q.getGroupBy();
			for (int i = 0; i < group.size(); i++) {
				group.set(i, TreeUtils.replace(group.get(i), null, aliases));
			}
		} else if (normalizeType == NormalizationType.ReplaceAliasInOrderBy) {
			CloneableList<OrderByItem> order = q.getOrderBy();
			for (int i = 0; i < order.size(); i++) {
				OrderByItem o = order.get(i);
				Expression e = TreeUtils.replace(o.getExpression(), null, aliases);
				order.set(i, e == o.getExpression() ? o : new OrderByItem(e, o.getDirection(), o.getNullOrdering(), false));
			}
		} else if (q.getHaving() != null) {
			q.setHaving((AbstractQueryTask) TreeUtils.replace(q.getHaving(), null, aliases));
		}
	}
}

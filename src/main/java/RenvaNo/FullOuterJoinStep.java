package RenvaNo;

import java.util.List;

// Writes a FULL JOIN of two tables as the LEFT join plus the rows of the RIGHT join that matched nothing:
// SELECT l FROM a FULL JOIN b ON a.x = b.y WHERE w  ->  SELECT * FROM (SELECT l FROM a LEFT JOIN b ON a.x = b.y WHERE w
// UNION ALL SELECT l FROM a RIGHT JOIN b ON a.x = b.y WHERE w AND a.x IS NULL) AS FULLJOIN. Queries without grouping.
final class FullOuterJoinStep extends NormalizationStep {
	FullOuterJoinStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.FullOuterJoin, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		Binding b = q.getSource() == null ? null : q.getSource().getJoin();
		if (b == null || b.getJoinType() != JoinType.FULL || b.getSource().hasJoin() || !q.getGroupBy().isEmpty() || hasAggregate(q) || q.isDistinct()) {
			return;
		}
		// a column of the left table that ON compares with =: null in the rows of the right join that matched nothing
		Expression key = null;
		List<String> first = qualifiers(q.getSource(), false);
		for (Expression c : split(b.getCondition(), AND)) {
			ComparisonPredicate e = TreeUtils.isColumnComparison(c) ? (ComparisonPredicate) c : null;
			if (e != null && e.getOperator() == FilterOperator.EQUAL && !e.isNegated()) {
				key = first.equals(tablesOf(e.getLeft())) ? e.getLeft() : first.equals(tablesOf(e.getRight())) ? e.getRight() : key;
			}
		}
		CloneableList<OrderByItem> order = new CloneableList<OrderByItem>();
		for (OrderByItem o : q.getOrderBy()) {
			if (!(o.getExpression() instanceof ColumnNode)) {
				return;
			}
			order.add(new OrderByItem(new ColumnReference(((ColumnNode) o.getExpression()).getName()), o.getDirection(), o.getNullOrdering(), false));
		}
		if (key == null) {
			return;
		}
		FromTable left = side(q, JoinType.LEFT, null), right = side(q, JoinType.RIGHT, new ComparisonPredicate((Expression) key.clone(), FilterOperator.IS, new LiteralExpression(TypedValue.getNull())));
		q.setSource(Principal.named(null).alias("FULLJOIN").feature(new Block(q.getParser(), left, "UNION ALL", right)).build());
		q.setColumns(new ExpressionList<NamedSchemaElement>(new IdExpression(null)));
		q.setWhere(null);
		q.setOrderBy(order);
	}

	// the query with its FULL JOIN made a LEFT or RIGHT join, extra added to its WHERE, and no ORDER BY or limits
	private static FromTable side(FromTable q, JoinType type, AbstractQueryTask extra) {
		FromTable side = (FromTable) q.clone();
		Binding b = side.getSource().getJoin();
		side.setSource(new Principal.Builder(side.getSource()).join(new Binding(type, b.getSource(), b.getCondition(), b.getUsing(), b.getOptions())).build());
		side.setWhere(and(side.getWhere(), extra));
		side.setOrderBy(new CloneableList<OrderByItem>());
		side.setLimit(null);
		side.setOffset(null);
		return side;
	}
}

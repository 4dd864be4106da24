package RenvaNo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

// Computes the aggregates of a query of one table in a derived table when the select list uses them inside other
// expressions: SELECT g, SUM(a) / COUNT(*) AS r FROM t GROUP BY g  ->
// SELECT g, Expr0 / Expr1 AS r FROM (SELECT SUM(a) AS Expr0, COUNT(*) AS Expr1, g FROM t GROUP BY g) AS t.
final class WrapSubExprStep extends NormalizationStep {
	WrapSubExprStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.WrapSubExpr, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		List<Principal> tables = tables(q);
		boolean nested = false;
		for (NamedSchemaElement c : q.getColumns()) {
			nested |= hasAggregate(c) && !(c instanceof FunctionCall && FunctionNames.isAggregateFunction(c.getName()));
		}
		if (!nested || tables.size() != 1 || qualifier(tables.get(0)) == null) {
			return;
		}
		String alias = qualifier(tables.get(0));
		CloneableList<NamedSchemaElement> inner = new CloneableList<NamedSchemaElement>();
		HashMap<String, String> names = new HashMap<String, String>();
		ExpressionReplacer aggregates = new ExpressionReplacer() {
			public boolean shouldReplace(Expression node, Expression container) {
				return node instanceof FunctionCall && FunctionNames.isAggregateFunction(((FunctionCall) node).getName());
			}

			public Expression replace(Expression node, Expression container) {
				String name = names.computeIfAbsent(text(node), k -> "Expr" + names.size());
				if (inner.size() < names.size()) {
					inner.add(withAlias(valueOf((NamedSchemaElement) node), name));
				}
				return new ColumnReference(Principal.named(alias).build(), name);
			}
		};
		CloneableList<NamedSchemaElement> items = q.getColumns();
		for (int i = 0; i < items.size(); i++) {
			NamedSchemaElement c = items.get(i);
			Expression r = TreeUtils.replace(c, null, aggregates);
			items.set(i, aggregates.shouldReplace(c, null) ? withAlias(r, outputName(c)) : (NamedSchemaElement) r);
		}
		CloneableList<OrderByItem> order = q.getOrderBy();
		List<Expression> read = new java.util.ArrayList<Expression>(items);
		for (int i = 0; i < order.size(); i++) {
			OrderByItem o = order.get(i);
			order.set(i, new OrderByItem(TreeUtils.replace(o.getExpression(), null, aggregates), o.getDirection(), o.getNullOrdering(), o.getCollation()));
			read.add(order.get(i).getExpression());
		}
		// the other columns the outer query reads (the grouping ones) pass through the derived table
		HashSet<String> passed = new HashSet<String>();
		for (Expression e : read) {
			for (ColumnNode column : columns(e)) {
				boolean made = column.getParent() != null && alias.equals(column.getParent().getName()) && names.containsValue(column.getName());
				if (!made && passed.add(text(column).toLowerCase())) {
					inner.add(new ColumnReference(column.getParent(), column.getName()));
				}
			}
		}
		FromTable grouped = (FromTable) q.clone();
		grouped.setColumns(inner);
		grouped.setDistinct(false);
		grouped.setOrderBy(new CloneableList<OrderByItem>());
		grouped.setLimit(null);
		grouped.setOffset(null);
		q.setSource(Principal.named(null).alias(alias).feature(grouped).build());
		q.setWhere(null);
		q.setGroupBy(new CloneableList<Expression>(), null);
		q.setHaving(null);
	}
}

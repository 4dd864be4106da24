package RenvaNo;

import java.util.List;

// Second stage of the TableExprWithQuery chain: in a query over a derived table x, replaces each x.c (or unqualified c)
// by what c is in the derived table's select list (x.* and * by that list), keeping the result column names.
final class ResultPartitioner extends AbstractNodeVisitor {
	public ResultPartitioner(AbstractNodeVisitor next, List<Exception> errors) {
		super(next, errors);
	}

	@Override
	public void visit(Node node, MetadataProvider metadata, SessionState state) throws Exception {
		FromTable query = (FromTable) node;
		String alias = query.getSource().getAlias();
		FromTable inner = (FromTable) query.getSource().getQuery();
		ExpressionReplacer mapper = new ExpressionReplacer() {
			public boolean shouldReplace(Expression e, Expression container) {
				return e instanceof ColumnNode && !(e instanceof IdExpression)
						&& (((ColumnNode) e).getTableName() == null || alias.equalsIgnoreCase(((ColumnNode) e).getTableName()));
			}

			public Expression replace(Expression e, Expression container) {
				Expression inside = definition(inner, ((ColumnNode) e).getName());
				return inside == null ? e : inside;
			}
		};
		ExpressionList<NamedSchemaElement> columns = new ExpressionList<NamedSchemaElement>();
		for (NamedSchemaElement c : query.getColumns()) {
			if (c instanceof IdExpression && (c.getParent() == null || alias.equalsIgnoreCase(c.getParent().getName()))) {
				columns.addAll(inner.getColumns());
				continue;
			}
			Expression e = TreeUtils.replace(c, null, mapper);
			columns.add(e == c ? c : item(c.getAlias() != null ? c.getAlias() : c.getName(), e, c.hasAlias()));
		}
		query.setColumns(columns);
		query.setWhere((AbstractQueryTask) TreeUtils.replace(query.getWhere(), null, mapper));
		query.setHaving((AbstractQueryTask) TreeUtils.replace(query.getHaving(), null, mapper));
		for (int i = 0; i < query.getGroupBy().size(); i++) {
			query.getGroupBy().set(i, TreeUtils.replace(query.getGroupBy().get(i), null, mapper));
		}
		for (int i = 0; i < query.getOrderBy().size(); i++) {
			OrderByItem o = query.getOrderBy().get(i);
			query.getOrderBy().set(i, new OrderByItem(TreeUtils.replace(o.getExpression(), null, mapper), o.getDirection(), o.getNullOrdering(), o.getCollation()));
		}
		visitNext(node, metadata, state);
	}

	// what the column name stands for in the derived query: its select item, else a column of its source when it selects *
	private static Expression definition(FromTable inner, String name) {
		for (NamedSchemaElement i : inner.getColumns()) {
			if (!(i instanceof IdExpression) && name.equalsIgnoreCase(i.getAlias() != null ? i.getAlias() : i.getName())) {
				return i instanceof ColumnNode ? new ColumnReference(i.getParent(), i.getName()) : i.getExpression();
			}
		}
		for (NamedSchemaElement i : inner.getColumns()) {
			if (i instanceof IdExpression) {
				return new ColumnReference(i.getParent(), name);
			}
		}
		return null;
	}

	// the select item for the expression under the name (a column keeps its own name when it is the same)
	private static NamedSchemaElement item(String name, Expression e, boolean hasAlias) {
		if (e instanceof ColumnNode && !(e instanceof IdExpression)) {
			ColumnNode c = (ColumnNode) e;
			return name.equalsIgnoreCase(c.getName()) && !hasAlias ? new ColumnReference(c.getParent(), c.getName())
					: new ColumnReference(c.getParent(), c.getName(), name);
		}
		return e instanceof QueryElement ? (QueryElement) e : QueryElement.of(name, e, true);
	}
}

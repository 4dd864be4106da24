package RenvaNo;

import java.util.List;

// Counts distinct values over a DISTINCT derived table: SELECT COUNT(DISTINCT a) FROM t WHERE w  ->
// SELECT COUNT(a) FROM (SELECT DISTINCT a FROM t WHERE w) AS t.
final class CountDistinctStep extends NormalizationStep {
	CountDistinctStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.Count_Distinct, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		NamedSchemaElement item = q.getColumns().size() == 1 ? q.getColumns().get(0) : null;
		FunctionCall f = item instanceof FunctionCall ? (FunctionCall) item : null;
		if (f == null || !"COUNT".equalsIgnoreCase(f.getName()) || f.getArguments().size() != 1 || !(f.getArguments().get(0) instanceof DistinctArgument)
				|| !q.getGroupBy().isEmpty() || q.getHaving() != null || q.getSource() == null) {
			return;
		}
		Expression value = ((DistinctArgument) f.getArguments().get(0)).getExpression();
		String name = value instanceof ColumnNode ? ((ColumnNode) value).getName() : "DISTINCTVALUE";
		FromTable inner = (FromTable) q.clone();
		inner.setColumns(new ExpressionList<NamedSchemaElement>(value instanceof ColumnNode ? (NamedSchemaElement) value : withAlias(value, name)));
		inner.setDistinct(true);
		inner.setOrderBy(new CloneableList<OrderByItem>());
		inner.setLimit(null);
		inner.setOffset(null);
		String alias = qualifier(q.getSource()) != null ? qualifier(q.getSource()) : "DISTINCTVALUES";
		q.setSource(Principal.named(null).alias(alias).feature(inner).build());
		q.setWhere(null);
		ExpressionColumn count = new ExpressionColumn(f.getName(), new ExpressionList<Expression>(new ColumnReference(name)));
		q.setColumns(new ExpressionList<NamedSchemaElement>(item.hasAlias() ? withAlias(count, item.getAlias()) : count));
	}
}

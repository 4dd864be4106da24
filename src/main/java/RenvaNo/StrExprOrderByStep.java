package RenvaNo;

import java.util.List;

// ORDER BY a string constant: one that names a result column sorts on that column, any other sorts nothing and is dropped.
final class StrExprOrderByStep extends NormalizationStep {
	StrExprOrderByStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.StrExprOrderBy, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		CloneableList<OrderByItem> out = new CloneableList<OrderByItem>();
		for (OrderByItem o : q.getOrderBy()) {
			Expression e = o.getExpression();
			if (!(e instanceof LiteralExpression) || e.getValue().getType() != DataType.STRING) {
				out.add(o);
				continue;
			}
			for (NamedSchemaElement c : q.getColumns()) {
				if (e.getValue().format("").equalsIgnoreCase(outputName(c))) {
					out.add(new OrderByItem(new ColumnReference(outputName(c)), o.getDirection(), o.getNullOrdering(), true));
					break;
				}
			}
		}
		q.setOrderBy(out);
	}
}

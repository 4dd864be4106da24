package RenvaNo;

import java.util.List;

// Constants in GROUP BY: a whole number n stands for the n-th select item (GROUP BY 1  ->  GROUP BY a); other constants
// group nothing and are dropped when other items remain.
final class ConstantInGroupByStep extends NormalizationStep {
	ConstantInGroupByStep(MetadataProvider metadata, List<Exception> errors, NormalizationType type) {
		super(type, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		CloneableList<Expression> group = q.getGroupBy(), out = new CloneableList<Expression>();
		CloneableList<NamedSchemaElement> items = q.getColumns();
		for (Expression e : group) {
			String n = e instanceof LiteralExpression && e.getValue().getType() == DataType.NUMBER ? e.getValue().format("") : null;
			if (n != null && n.matches("\\d+") && Integer.parseInt(n) >= 1 && Integer.parseInt(n) <= items.size()) {
				out.add(valueOf(items.get(Integer.parseInt(n) - 1)));
			} else if (!isValue(e)) {
				out.add(e);
			}
		}
		if (!out.isEmpty() || group.isEmpty()) {
			q.setGroupBy(out, q.getGroupByMode());
		}
	}
}

package RenvaNo;

import java.util.List;

// Writes SELECT DISTINCT as grouping: SELECT DISTINCT a, b FROM t  ->  SELECT a, b FROM t GROUP BY a, b.
final class DistinctStep extends NormalizationStep {
	DistinctStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.Distinct, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		if (!q.isDistinct() || !q.getGroupBy().isEmpty() || hasAggregate(q) || q.getSource() == null) {
			return;
		}
		CloneableList<Expression> group = new CloneableList<Expression>();
		for (NamedSchemaElement c : q.getColumns()) {
			if (c instanceof IdExpression || c instanceof FunctionCall && ((FunctionCall) c).getFormatter() != null) {
				return;
			}
			group.add(valueOf(c));
		}
		q.setGroupBy(group, null);
		q.setDistinct(false);
	}
}

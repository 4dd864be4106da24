package RenvaNo;

import java.util.List;

// A GROUP BY of text or other non-number constants only makes one group: it is dropped, and a query without aggregates
// becomes SELECT DISTINCT (SELECT 'x' FROM t GROUP BY 'x'  ->  SELECT DISTINCT 'x' FROM t).
final class EmptyGroupByStep extends NormalizationStep {
	EmptyGroupByStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.EmptyGroupBy, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		if (q.getGroupBy().isEmpty()) {
			return;
		}
		for (Expression e : q.getGroupBy()) {
			if (!(e instanceof LiteralExpression) || e.getValue().getType() == DataType.NUMBER) {
				return;
			}
		}
		q.setGroupBy(new CloneableList<Expression>(), null);
		q.setDistinct(q.isDistinct() || !hasAggregate(q));
	}
}

package RenvaNo;

import java.util.List;

// Writes IS [NOT] DISTINCT FROM with plain comparisons: a IS NOT DISTINCT FROM b  ->  a = b OR a IS NULL AND b IS NULL;
// a IS DISTINCT FROM b  ->  a <> b OR a IS NULL AND b IS NOT NULL OR a IS NOT NULL AND b IS NULL.
final class DistinctFromStep extends NormalizationStep {
	DistinctFromStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.DistinctFrom, metadata, errors);
	}

	@Override
	protected AbstractQueryTask predicate(AbstractQueryTask p) {
		FilterOperator op = p instanceof ComparisonPredicate ? ((ComparisonPredicate) p).getOperator() : null;
		if (op != FilterOperator.DISTINCT_FROM && op != FilterOperator.NOT_DISTINCT_FROM) {
			return p;
		}
		ComparisonPredicate c = (ComparisonPredicate) p;
		Expression a = c.getLeft(), b = c.getRight();
		AbstractQueryTask r = op == FilterOperator.NOT_DISTINCT_FROM
				? new BetweenExpression(test(a, FilterOperator.EQUAL, b), OR, and(test(a, FilterOperator.IS, null), test(b, FilterOperator.IS, null)))
				: join(java.util.Arrays.asList(test(a, FilterOperator.NOT_EQUAL, b), and(test(a, FilterOperator.IS, null), test(b, FilterOperator.IS_NOT, null)),
						and(test(a, FilterOperator.IS_NOT, null), test(b, FilterOperator.IS, null))), OR);
		return c.isNegated() ? new NotExpression(r) : r;
	}

	// a op b, or a IS [NOT] NULL when b is null
	private static ComparisonPredicate test(Expression a, FilterOperator op, Expression b) {
		return new ComparisonPredicate((Expression) a.clone(), op, b == null ? new LiteralExpression(TypedValue.getNull()) : (Expression) b.clone());
	}
}

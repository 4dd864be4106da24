package RenvaNo;

import java.util.List;

// Writes comparisons with the value on the right: 5 < a  ->  a > 5.
final class CriteriaStep extends NormalizationStep {
	private static final FilterOperator[] MIRRORED = { FilterOperator.EQUAL, FilterOperator.EQUAL, FilterOperator.NOT_EQUAL, FilterOperator.NOT_EQUAL,
			FilterOperator.BIGGER, FilterOperator.SMALLER, FilterOperator.SMALLER, FilterOperator.BIGGER, FilterOperator.BIGGER_EQUAL,
			FilterOperator.SMALLER_EQUAL, FilterOperator.SMALLER_EQUAL, FilterOperator.BIGGER_EQUAL };

	CriteriaStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.Criteria, metadata, errors);
	}

	@Override
	protected AbstractQueryTask predicate(AbstractQueryTask p) {
		if (!(p instanceof ComparisonPredicate)) {
			return p;
		}
		ComparisonPredicate c = (ComparisonPredicate) p;
		if (c.getQuantifier() != null || !isValue(c.getLeft()) || isValue(c.getRight()) || c.getRight() instanceof ParenExpression) {
			return p;
		}
		for (int i = 0; i < MIRRORED.length; i += 2) {
			if (MIRRORED[i] == c.getOperator()) {
				return new ComparisonPredicate(c.getRight(), MIRRORED[i + 1], null, c.getLeft(), c.isNegated());
			}
		}
		return p;
	}
}

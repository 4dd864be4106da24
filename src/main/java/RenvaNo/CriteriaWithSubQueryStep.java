package RenvaNo;

import java.util.List;

// Writes an equality with a scalar subquery as IN: a = (SELECT b ..)  ->  a IN (SELECT b ..).
final class CriteriaWithSubQueryStep extends NormalizationStep {
	CriteriaWithSubQueryStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.CriteriaWithSubQuery, metadata, errors);
	}

	@Override
	protected AbstractQueryTask predicate(AbstractQueryTask p) {
		ComparisonPredicate c = p instanceof ComparisonPredicate ? (ComparisonPredicate) p : null;
		if (c == null || c.getOperator() != FilterOperator.EQUAL || c.getQuantifier() != null) {
			return p;
		}
		boolean right = c.getRight() instanceof ParenExpression;
		if (right == c.getLeft() instanceof ParenExpression) {
			return p;
		}
		AbstractQueryTask in = right ? new InExpression(c.getLeft(), c.getRight()) : new InExpression(c.getRight(), c.getLeft());
		return c.isNegated() ? new NotExpression(in) : in;
	}
}

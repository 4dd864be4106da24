package RenvaNo;

import java.util.List;

// A LIKE pattern without wildcards is an equality: a LIKE 'x'  ->  a = 'x'; a NOT LIKE 'x'  ->  a <> 'x'.
final class TransformLikeToEqualsStep extends NormalizationStep {
	TransformLikeToEqualsStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.TransformLikeToEquals, metadata, errors);
	}

	@Override
	protected AbstractQueryTask predicate(AbstractQueryTask p) {
		ComparisonPredicate c = p instanceof ComparisonPredicate ? (ComparisonPredicate) p : null;
		if (c == null || c.getOperator() != FilterOperator.LIKE || !(c.getRight() instanceof LiteralExpression) || c.getRight().getValue().isNull()) {
			return p;
		}
		String pattern = c.getRight().getValue().format("");
		if (pattern.contains("%") || pattern.contains("_") || pattern.contains("\\") || pattern.contains("[")) {
			return p;
		}
		return new ComparisonPredicate(c.getLeft(), c.isNegated() ? FilterOperator.NOT_EQUAL : FilterOperator.EQUAL, c.getRight());
	}
}

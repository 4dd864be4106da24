package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Reduces criteria that no row can pass to the false condition 1 = 0: a = 1 AND a = 2, a > 5 AND a < 3, a IS NULL AND
// a = 1, a = 4 AND a IN (1, 2); a false part of an OR is dropped.
final class ContradictoryCriteriaStep extends NormalizationStep {
	ContradictoryCriteriaStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.ContradictoryCriteria, metadata, errors);
	}

	@Override
	protected AbstractQueryTask predicate(AbstractQueryTask p) {
		if (!(p instanceof BetweenExpression)) {
			return p;
		}
		if (((BetweenExpression) p).getOperator() == OR) {
			List<Expression> parts = split(p, OR), rest = new ArrayList<Expression>();
			for (Expression e : parts) {
				if (!isFalse(e)) {
					rest.add(e);
				}
			}
			return rest.isEmpty() ? constant(false) : rest.size() < parts.size() ? join(rest, OR) : p;
		}
		List<Expression> parts = split(p, AND);
		for (int i = 0; i < parts.size(); i++) {
			for (int j = i + 1; j < parts.size(); j++) {
				if (conflict(Bound.of(parts.get(i)), Bound.of(parts.get(j)))) {
					return constant(false);
				}
			}
		}
		return p;
	}

	// whether no value of the column passes both comparisons
	private static boolean conflict(Bound a, Bound b) {
		if (a == null || b == null || !a.column.equals(b.column)) {
			return false;
		}
		if (a.isNullTest() != b.isNullTest()) {
			// only IS NOT TRUE / IS NOT FALSE hold for NULL
			Bound other = a.isNullTest() ? b : a;
			return !(other.op() == FilterOperator.IS_NOT && !other.value().isNull());
		}
		if (excludes(a, b) || excludes(b, a)) {
			return true;
		}
		Bound lower = a.isLower() ? a : b.isLower() ? b : null, upper = a.isUpper() ? a : b.isUpper() ? b : null;
		Integer c = lower != null && upper != null ? Bound.compare(lower, upper) : null;
		return c != null && (c > 0 || c == 0 && (lower.isStrict() || upper.isStrict()));
	}

	// none of the values a allows passes b
	private static boolean excludes(Bound a, Bound b) {
		TypedValue[] values = a.values();
		if (values == null) {
			return false;
		}
		for (TypedValue v : values) {
			if (!Boolean.FALSE.equals(b.accepts(v))) {
				return false;
			}
		}
		return true;
	}
}

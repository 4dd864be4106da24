package RenvaNo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

// Reads the null-safe equality Tableau writes as one operator: a = b OR a IS NULL AND b IS NULL  ->  a IS NOT DISTINCT FROM b.
final class TableauOperatorStep extends NormalizationStep {
	TableauOperatorStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.TableauOperator, metadata, errors);
	}

	@Override
	protected AbstractQueryTask predicate(AbstractQueryTask p) {
		List<Expression> parts = split(p, OR);
		for (int i = 0; parts.size() == 2 && i < 2; i++) {
			ComparisonPredicate c = parts.get(i) instanceof ComparisonPredicate ? (ComparisonPredicate) parts.get(i) : null;
			List<Expression> nulls = split(parts.get(1 - i), AND);
			if (c == null || c.getOperator() != FilterOperator.EQUAL || c.getQuantifier() != null || c.isNegated() || nulls.size() != 2) {
				continue;
			}
			HashSet<String> sides = new HashSet<String>(Arrays.asList(text(c.getLeft()), text(c.getRight())));
			HashSet<String> tested = new HashSet<String>();
			for (Expression n : nulls) {
				Bound b = Bound.of(n);
				if (b != null && b.isNullTest()) {
					tested.add(text(b.test.getLeft()));
				}
			}
			if (sides.size() == 2 && sides.equals(tested)) {
				return new ComparisonPredicate(c.getLeft(), FilterOperator.NOT_DISTINCT_FROM, c.getRight());
			}
		}
		return p;
	}
}

package RenvaNo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

// Drops repeated criteria from AND and OR chains, and the AND criteria that another one implies:
// a > 1 AND a > 5  ->  a > 5;  a = 3 AND a < 10  ->  a = 3.
final class CombineCriteriaStep extends NormalizationStep {
	CombineCriteriaStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.CombineCriteria, metadata, errors);
	}

	@Override
	protected AbstractQueryTask predicate(AbstractQueryTask p) {
		if (!(p instanceof BetweenExpression)) {
			return p;
		}
		LogicalOperator op = ((BetweenExpression) p).getOperator();
		List<Expression> parts = split(p, op), out = new ArrayList<Expression>();
		HashSet<String> seen = new HashSet<String>();
		for (Expression e : parts) {
			if (seen.add(text(e))) {
				out.add(e);
			}
		}
		for (Expression a : op == AND ? new ArrayList<Expression>(out) : new ArrayList<Expression>()) {
			for (Expression b : new ArrayList<Expression>(out)) {
				if (a != b && out.contains(a) && implies(Bound.of(a), Bound.of(b))) {
					out.remove(b);
				}
			}
		}
		return out.size() == parts.size() ? p : join(out, op);
	}

	// whether every value that passes a passes b
	private static boolean implies(Bound a, Bound b) {
		if (a == null || b == null || !a.column.equals(b.column)) {
			return false;
		}
		TypedValue[] values = a.values();
		if (values != null) {
			for (TypedValue v : values) {
				if (!Boolean.TRUE.equals(b.accepts(v))) {
					return false;
				}
			}
			return true;
		}
		Integer c = a.isLower() && b.isLower() || a.isUpper() && b.isUpper() ? Bound.compare(a, b) : null;
		return c != null && ((a.isLower() ? c > 0 : c < 0) || c == 0 && (a.isStrict() || !b.isStrict()));
	}
}

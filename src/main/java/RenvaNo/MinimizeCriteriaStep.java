package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Reduces constant criteria: 1 = 1 AND a > 2  ->  a > 2;  a > 2 OR 'x' = 'x'  ->  1 = 1; a WHERE or HAVING that is always
// true is removed. Text compares with the connection's CaseSensitive setting.
final class MinimizeCriteriaStep extends NormalizationStep {
	private final boolean caseSensitive;

	MinimizeCriteriaStep(MetadataProvider metadata, SharePointContext context, List<Exception> errors) {
		super(NormalizationType.MinimizeCriteria, metadata, errors);
		caseSensitive = context != null && Boolean.TRUE.equals(context.getAttribute(AttributeKey.CaseSensitive));
	}

	@Override
	protected AbstractQueryTask predicate(AbstractQueryTask p) {
		Boolean value = truth(p, caseSensitive);
		if (value != null) {
			return constant(value);
		}
		if (!(p instanceof BetweenExpression)) {
			return p;
		}
		LogicalOperator op = ((BetweenExpression) p).getOperator();
		boolean dominant = op == OR;
		List<Expression> parts = split(p, op), rest = new ArrayList<Expression>();
		for (Expression e : parts) {
			Boolean v = truth(e, caseSensitive);
			if (v == null) {
				rest.add(e);
			} else if (v == dominant) {
				return constant(dominant);
			}
		}
		return rest.isEmpty() ? constant(!dominant) : rest.size() < parts.size() ? join(rest, op) : p;
	}

	@Override
	protected void query(FromTable q) {
		if (Boolean.TRUE.equals(truth(q.getWhere(), caseSensitive))) {
			q.setWhere(null);
		}
		if (Boolean.TRUE.equals(truth(q.getHaving(), caseSensitive))) {
			q.setHaving(null);
		}
	}
}

package RenvaNo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

// Turns OR chains of equalities on one column into IN: a = 1 OR b = 2 OR a = 3  ->  a IN (1, 3) OR b = 2
// (IN lists on the column are merged too).
final class ReplaceOrWithInClauseStep extends NormalizationStep {
	ReplaceOrWithInClauseStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.ReplaceOrLogicalOperatorWithInClause, metadata, errors);
	}

	@Override
	protected AbstractQueryTask predicate(AbstractQueryTask p) {
		if (!(p instanceof BetweenExpression) || ((BetweenExpression) p).getOperator() != OR) {
			return p;
		}
		List<Expression> parts = split(p, OR);
		HashMap<String, List<Expression>> values = new HashMap<String, List<Expression>>();
		HashMap<String, Integer> count = new HashMap<String, Integer>();
		for (Expression e : parts) {
			String column = column(e);
			if (column != null) {
				ComparisonPredicate c = (ComparisonPredicate) e;
				values.computeIfAbsent(column, k -> new ArrayList<Expression>()).addAll(c.getOperator() == FilterOperator.IN
						? Arrays.asList(((ConcatExpression) c.getRight()).getOperands()) : Arrays.asList(c.getRight()));
				count.merge(column, 1, Integer::sum);
			}
		}
		List<Expression> out = new ArrayList<Expression>();
		for (Expression e : parts) {
			String column = column(e);
			if (column == null || count.get(column) < 2) {
				out.add(e);
			} else if (values.containsKey(column)) {
				out.add(new ComparisonPredicate(((ComparisonPredicate) e).getLeft(), FilterOperator.IN, new ConcatExpression(values.remove(column).toArray(new Expression[0]))));
			}
		}
		return out.size() == parts.size() ? p : join(out, OR);
	}

	// the column of a column = value or column IN (values), else null
	private static String column(Expression e) {
		ComparisonPredicate c = e instanceof ComparisonPredicate ? (ComparisonPredicate) e : null;
		boolean match = c != null && c.getQuantifier() == null && !c.isNegated() && c.getLeft() instanceof ColumnNode
				&& (c.getOperator() == FilterOperator.EQUAL && isValue(c.getRight()) || c.getOperator() == FilterOperator.IN && c.getRight() instanceof ConcatExpression);
		return match ? text(c.getLeft()).toLowerCase() : null;
	}
}

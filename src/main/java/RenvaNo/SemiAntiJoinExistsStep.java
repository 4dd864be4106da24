package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Turns [NOT] EXISTS criteria of WHERE into joins: WHERE EXISTS (SELECT .. FROM b WHERE c)  ->  LEFT SEMI JOIN b ON c,
// NOT EXISTS  ->  LEFT ANTI JOIN. Only subqueries of one table without grouping or limits.
final class SemiAntiJoinExistsStep extends NormalizationStep {
	SemiAntiJoinExistsStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.SemiAntiJoinEXISTS, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		Principal source = q.getSource();
		if (source == null || q.getWhere() == null) {
			return;
		}
		List<Expression> where = split(q.getWhere(), AND), kept = new ArrayList<Expression>();
		CloneableList<Binding> joins = new CloneableList<Binding>();
		joins.addAll(source.getJoins());
		for (Expression c : where) {
			boolean not = c instanceof NotExpression;
			Expression e = not ? ((NotExpression) c).getOperand() : c;
			Feature sub = e instanceof ParenExpression ? ((ParenExpression) e).getInner() : null;
			if (sub instanceof FromTable && isSimple((FromTable) sub)) {
				joins.add(new Binding(not ? JoinType.LEFT_ANTI : JoinType.LEFT_SEMI, sub.getSource(), sub.getWhere()));
			} else {
				kept.add(c);
			}
		}
		if (kept.size() < where.size()) {
			q.setSource(new Principal.Builder(source).joins(joins).build());
			q.setWhere(join(kept, AND));
		}
	}

	private static boolean isSimple(FromTable sub) {
		return sub.getSource() != null && !sub.getSource().hasJoin() && sub.getSource().getNested() == null && sub.getGroupBy().isEmpty()
				&& !hasAggregate(sub) && sub.getLimit() == null && sub.getOffset() == null;
	}
}

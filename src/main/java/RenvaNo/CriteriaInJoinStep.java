package RenvaNo;

import java.util.List;

// Moves the ON criteria of inner joins that do not relate two tables (filters of one table, constants) into WHERE.
final class CriteriaInJoinStep extends NormalizationStep {
	CriteriaInJoinStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.CriteriaInJoin, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		moveJoinCriteria(q, c -> tablesOf(c) == null || tablesOf(c).size() > 1);
	}

	// moves the ON criteria of the inner joins that keep refuses into WHERE; a join left without criteria becomes CROSS
	static void moveJoinCriteria(FromTable q, java.util.function.Predicate<Expression> keep) {
		Principal source = q.getSource();
		if (source == null || hasRightOrFullJoin(source)) {
			return;
		}
		List<Expression> where = split(q.getWhere(), AND);
		CloneableList<Binding> joins = new CloneableList<Binding>();
		boolean changed = false;
		for (Binding b : source.getJoins()) {
			if (b.getJoinType() == JoinType.INNER && b.getCondition() != null) {
				List<Expression> on = split(b.getCondition(), AND), kept = new CloneableList<Expression>();
				for (Expression c : on) {
					(keep.test(c) ? kept : where).add(c);
				}
				if (kept.size() < on.size()) {
					b = new Binding(kept.isEmpty() ? JoinType.CROSS : JoinType.INNER, b.getSource(), join(kept, AND), b.getUsing(), b.getOptions());
					changed = true;
				}
			}
			joins.add(b);
		}
		if (changed) {
			q.setSource(new Principal.Builder(source).joins(joins).build());
			q.setWhere(join(where, AND));
		}
	}

	// rows of the tables before a RIGHT or FULL join may come back null-extended: their criteria must stay in ON
	private static boolean hasRightOrFullJoin(Principal p) {
		for (Binding b : p.getJoins()) {
			if (b.getJoinType() == JoinType.RIGHT || b.getJoinType() == JoinType.FULL) {
				return true;
			}
		}
		return false;
	}
}

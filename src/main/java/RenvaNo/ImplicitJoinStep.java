package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Makes the comma joins of FROM explicit. ImplicitCommaJoin: INNER JOIN on the WHERE criteria that link the table to the
// tables before it, CROSS JOIN when none does; ImplicitInnerJoin: INNER JOIN on those criteria; ImplicitCrossJoin: CROSS
// JOIN; ImplicitNaturalJoin: NATURAL JOIN.
final class ImplicitJoinStep extends NormalizationStep {
	ImplicitJoinStep(NormalizationType type, MetadataProvider metadata, List<Exception> errors) {
		super(type, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		Principal source = q.getSource();
		if (source == null || !source.hasJoin()) {
			return;
		}
		boolean moveCriteria = normalizeType == NormalizationType.ImplicitCommaJoin || normalizeType == NormalizationType.ImplicitInnerJoin;
		List<Expression> where = split(q.getWhere(), AND);
		List<String> before = qualifiers(source, false);
		CloneableList<Binding> joins = new CloneableList<Binding>();
		boolean changed = false;
		for (Binding b : source.getJoins()) {
			List<String> added = qualifiers(b.getSource(), false);
			if (b.getJoinType() == JoinType.COMMA) {
				List<Expression> on = new ArrayList<Expression>();
				for (Expression c : moveCriteria ? where : on) {
					List<String> t = tablesOf(c), old = t == null ? null : remove(t, added);
					if (old != null && !old.isEmpty() && old.size() < t.size() && before.containsAll(old)) {
						on.add(c);
					}
				}
				where.removeAll(on);
				JoinType type = normalizeType == NormalizationType.ImplicitNaturalJoin ? JoinType.NATURAL
						: normalizeType == NormalizationType.ImplicitCrossJoin || on.isEmpty() && normalizeType == NormalizationType.ImplicitCommaJoin ? JoinType.CROSS
						: JoinType.INNER;
				b = new Binding(type, b.getSource(), join(on, AND), b.getUsing(), b.getOptions());
				changed = true;
			}
			joins.add(b);
			before.addAll(added);
		}
		if (changed) {
			q.setSource(new Principal.Builder(source).joins(joins).build());
			q.setWhere(join(where, AND));
		}
	}

	// the names of list that are not in other
	private static List<String> remove(List<String> list, List<String> other) {
		List<String> rest = new ArrayList<String>(list);
		rest.removeAll(other);
		return rest;
	}
}

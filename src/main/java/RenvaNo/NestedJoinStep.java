package RenvaNo;

import java.util.List;

// Writes nested joins in line: (a JOIN b ON x) JOIN c  ->  a JOIN b ON x JOIN c, and a JOIN (b JOIN c ON x) ON y  ->
// a CROSS JOIN b JOIN c ON x AND y when all those joins are inner joins.
final class NestedJoinStep extends NormalizationStep {
	NestedJoinStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.NestedJoin, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		if (q.getSource() != null) {
			q.setSource(flatten(q.getSource()));
		}
	}

	private static Principal flatten(Principal p) {
		CloneableList<Binding> joins = new CloneableList<Binding>();
		Principal head = p;
		if (p.getNested() != null && p.getAlias() == null) {
			head = flatten(p.getNested());
			joins.addAll(head.getJoins());
		}
		boolean changed = head != p;
		for (Binding b : p.getJoins()) {
			Principal t = b.getSource();
			if (t.getNested() == null || t.getAlias() != null || !isInner(b) || !allInner(t.getNested())) {
				joins.add(b);
				continue;
			}
			Principal inner = flatten(t.getNested());
			List<Binding> in = inner.getJoins();
			joins.add(new Binding(in.isEmpty() && b.getCondition() != null ? JoinType.INNER : b.getJoinType() == JoinType.COMMA ? JoinType.COMMA : JoinType.CROSS, inner, in.isEmpty() ? b.getCondition() : null));
			for (int i = 0; i < in.size(); i++) {
				Binding j = in.get(i);
				boolean last = i == in.size() - 1 && b.getCondition() != null;
				joins.add(last ? new Binding(JoinType.INNER, j.getSource(), and(j.getCondition(), b.getCondition()), j.getUsing(), j.getOptions()) : j);
			}
			changed = true;
		}
		return changed ? new Principal.Builder(head).joins(joins).build() : p;
	}

	private static boolean isInner(Binding b) {
		return b.getJoinType() == JoinType.INNER || b.getJoinType() == JoinType.CROSS || b.getJoinType() == JoinType.COMMA;
	}

	private static boolean allInner(Principal p) {
		for (Binding b : p.getJoins()) {
			if (!isInner(b) || b.getSource().getNested() != null && !allInner(b.getSource().getNested())) {
				return false;
			}
		}
		return p.getNested() == null || allInner(p.getNested());
	}
}

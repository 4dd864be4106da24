package RenvaNo;

import java.util.List;

// RIGHT JOIN made LEFT JOIN: FROM a JOIN b RIGHT JOIN c ON x becomes FROM c LEFT JOIN (a JOIN b) ON x (the joins
// before it as a nested join); applied to every query of the statement, nested joins included.
final class JoinResolver extends AbstractNodeVisitor {
	public JoinResolver(AbstractNodeVisitor next, List<Exception> errors) {
		super(next, errors);
	}

	public void resolve(Feature query, MetadataProvider metadata, SessionState state) {
		visitSafely(query, metadata, state);
	}

	@Override
	public void visit(Node node, MetadataProvider metadata, SessionState state) throws Exception {
		if (enterQuery(node, InsertStatement.class, metadata, state)) {
			return;
		}
		InsertStatement query = (InsertStatement) node;
		if (query.getSource() != null) {
			query.setSource(resolve(query.getSource()));
		}
		visitNext(node, metadata, state);
	}

	private static Principal resolve(Principal table) {
		if (table.getNested() != null) {
			table = new Principal.Builder(table).nestedTable(resolve(table.getNested())).build();
		}
		CloneableList<Binding> joins = table.getJoins();
		for (int i = 0; i < joins.size(); i++) {
			Binding j = joins.get(i);
			Principal right = j.getSource().getNested() != null
					? new Principal.Builder(j.getSource()).nestedTable(resolve(j.getSource().getNested())).build() : j.getSource();
			if (j.getJoinType() != JoinType.RIGHT) {
				joins.set(i, j.withSource(right));
				continue;
			}
			// the tables before the RIGHT JOIN become the left-joined side
			CloneableList<Binding> before = new CloneableList<Binding>();
			before.addAll(joins.subList(0, i));
			Principal left = new Principal.Builder(table).joins(before).build();
			if (i > 0) {
				left = Principal.ofNestedJoin(left).build();
			}
			CloneableList<Binding> rest = new CloneableList<Binding>();
			rest.add(new Binding(JoinType.LEFT, left, j.getCondition(), j.getUsing(), j.getOptions()));
			rest.addAll(joins.subList(i + 1, joins.size()));
			return resolve(new Principal.Builder(right).joins(rest).build());
		}
		return new Principal.Builder(table).joins(joins).build();
	}
}

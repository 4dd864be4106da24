package RenvaNo;

import java.util.List;

// Names the derived tables written without an alias (the parser calls them NESTED_QUERY) after the table their query
// reads, made unique among the query's tables: FROM (SELECT a FROM t)  ->  FROM (SELECT a FROM t) AS t.
final class AppendNestedQueryTableNameStep extends NormalizationStep {
	AppendNestedQueryTableNameStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.AppendNestedQueryTableName, metadata, errors);
	}

	@Override
	protected void query(FromTable q) {
		Principal source = q.getSource();
		if (source == null) {
			return;
		}
		List<String> used = qualifiers(source, true);
		CloneableList<Binding> joins = new CloneableList<Binding>();
		for (Binding b : source.getJoins()) {
			joins.add(b.withSource(named(b.getSource(), used)));
		}
		q.setSource(new Principal.Builder(named(source, used)).joins(joins).build());
	}

	private static Principal named(Principal p, List<String> used) {
		if (p.getQuery() == null || p.getAlias() != null && !p.getAlias().equals("NESTED_QUERY")) {
			return p;
		}
		Principal inner = p.getQuery().getTable();
		String base = inner != null && inner.getName() != null ? inner.getName() : "NESTEDQUERY", name = base;
		for (int n = 1; used.contains(name.toLowerCase()); n++) {
			name = base + n;
		}
		used.add(name.toLowerCase());
		return new Principal.Builder(p).alias(name).build();
	}
}

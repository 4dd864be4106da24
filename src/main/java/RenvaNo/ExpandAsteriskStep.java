package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Replaces * and t.* in select lists by the columns they stand for: a table's visible columns (metadata), a derived
// table's result columns. Columns are qualified when the query reads several tables; a table whose columns are unknown
// keeps its star.
final class ExpandAsteriskStep extends NormalizationStep {
	ExpandAsteriskStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.ExpandAsterisk, metadata, errors);
	}

	@Override
	protected void query(FromTable q) throws Exception {
		List<Principal> sources = tables(q);
		CloneableList<NamedSchemaElement> out = new CloneableList<NamedSchemaElement>();
		boolean changed = false;
		for (NamedSchemaElement item : q.getColumns()) {
			String only = item.getParent() == null ? null : item.getParent().getName();
			List<NamedSchemaElement> expanded = new ArrayList<NamedSchemaElement>();
			for (Principal p : item instanceof IdExpression ? sources : new ArrayList<Principal>()) {
				if (only == null || only.equalsIgnoreCase(qualifier(p))) {
					Principal t = (only != null || sources.size() > 1) && qualifier(p) != null ? Principal.named(qualifier(p)).build() : null;
					List<String> names = columnsOf(p);
					if (names == null) {
						expanded.add(new IdExpression(t));
					}
					for (String name : names == null ? new ArrayList<String>() : names) {
						expanded.add(new ColumnReference(t, name));
					}
				}
			}
			changed |= !expanded.isEmpty();
			out.addAll(expanded.isEmpty() ? java.util.Arrays.asList(item) : expanded);
		}
		if (changed) {
			q.setColumns(out);
		}
	}

	// the result columns of the source, null when unknown
	private List<String> columnsOf(Principal p) throws Exception {
		List<String> names = new ArrayList<String>();
		if (p.getQuery() != null) {
			for (NamedSchemaElement c : p.getQuery().getColumns()) {
				if (c instanceof IdExpression) {
					return null;
				}
				names.add(outputName(c));
			}
		} else if (p.isTable() && metadata != null) {
			ColumnDefinition[] columns = metadata.getColumns(p.getCatalog(), p.getSchema(), p.getName());
			for (int i = 0; columns != null && i < columns.length; i++) {
				if (!columns[i].isHidden()) {
					names.add(columns[i].getName());
				}
			}
		}
		return names.isEmpty() ? null : names;
	}
}

package RenvaNo;

import java.util.List;

// Drops DISTINCT from a query of one table when it selects a column the metadata marks unique: its rows are distinct.
final class RemoveDistinctIfColumnUniqueStep extends NormalizationStep {
	RemoveDistinctIfColumnUniqueStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.RemoveDistinctIfColumnUnique, metadata, errors);
	}

	@Override
	protected void query(FromTable q) throws Exception {
		List<Principal> tables = tables(q);
		if (!q.isDistinct() || tables.size() != 1 || !tables.get(0).isTable() || !q.getGroupBy().isEmpty() || metadata == null) {
			return;
		}
		Principal t = tables.get(0);
		for (NamedSchemaElement c : q.getColumns()) {
			if (c instanceof ColumnNode && isUnique(metadata, t, c.getName())) {
				q.setDistinct(false);
				return;
			}
		}
	}

	// whether the metadata marks the column of the table unique (a key)
	static boolean isUnique(MetadataProvider metadata, Principal table, String column) throws Exception {
		ColumnDefinition[] columns = metadata.getColumns(table.getCatalog(), table.getSchema(), table.getName());
		for (int i = 0; columns != null && i < columns.length; i++) {
			if (columns[i].getName().equalsIgnoreCase(column)) {
				return columns[i].isUnique();
			}
		}
		return false;
	}
}

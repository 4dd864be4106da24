package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// Creates cache tables from source columns and merges the rows loaded into a temp table into the real one.
public final class TableMerger {
	// CREATE TABLE with the columns (name in getTypeName, java.sql.Types code in getMaxLength, size in getDecimalDigits); the primary
	// key is keys, or else the unique columns. Columns the filter rejects are left out.
	public static void createTable(BaseDatabase db, Principal table, ColumnInfo[] columns, String[] keys, ColumnFilter filter, ColumnTypeOptions options) throws Exception {
		TypeMapper types = db.getTypeMapper() != null ? db.getTypeMapper() : TypeMapper.DEFAULT;
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(db.quoteTableName(table)).append(" (");
		List<String> key = new ArrayList<String>();
		for (ColumnInfo c : columns) {
			if (filter != null && !filter.accepts(table.getName(), c.getTypeName()))
				continue;
			if (!sql.toString().endsWith("("))
				sql.append(", ");
			sql.append(db.getDialect().quoteIdentifier(c.getTypeName(), null, null)).append(' ').append(types.getTypeName(c.getMaxLength(), c.getDecimalDigits()));
			if (keys == null ? c.isUnique() : StringUtils.containsString(keys, c.getTypeName()))
				key.add(db.getDialect().quoteIdentifier(c.getTypeName(), null, null));
		}
		if (!key.isEmpty())
			sql.append(", PRIMARY KEY (").append(String.join(", ", key)).append(')');
		db.executeStatement(new ResultHolder(new SqlStatement(sql.append(')').toString(), null, SqlDialect.UNKNOWN), 0), null, 0);
	}

	// upserts the rows of temp into real by the key (unique) columns: real gets the columns it lacks, its rows with the keys of temp
	// rows are replaced, then temp is dropped. A real table that does not exist is created.
	public static void mergeTable(BaseDatabase db, Principal temp, ColumnInfo[] columns, Principal real, ColumnTypeOptions options) throws Exception {
		if (db.getColumns(real.getCatalog(), real.getSchema(), real.getName(), null).length == 0)
			createTable(db, real, columns, null, null, options);
		StringBuilder names = new StringBuilder(), match = new StringBuilder();
		for (ColumnInfo c : columns) {
			db.alterColumnType((ColumnDefinition) c, real, options);
			String n = db.getDialect().quoteIdentifier(c.getTypeName(), null, null);
			names.append(names.length() > 0 ? ", " : "").append(n);
			if (c.isUnique())
				match.append(match.length() > 0 ? " AND " : "").append(db.quoteTableName(temp)).append('.').append(n).append(" = ").append(db.quoteTableName(real)).append('.').append(n);
		}
		if (match.length() > 0)
			run(db, "DELETE FROM " + db.quoteTableName(real) + " WHERE EXISTS (SELECT 1 FROM " + db.quoteTableName(temp) + " WHERE " + match + ")");
		run(db, "INSERT INTO " + db.quoteTableName(real) + " (" + names + ") SELECT " + names + " FROM " + db.quoteTableName(temp));
		run(db, "DROP TABLE " + db.quoteTableName(temp));
	}

	private static void run(BaseDatabase db, String sql) throws Exception {
		db.executeStatement(new ResultHolder(new SqlStatement(sql, null, SqlDialect.UNKNOWN), 0), null, 0);
	}
}

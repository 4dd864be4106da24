package RenvaNo;

import java.sql.SQLException;
import java.util.List;

// Base of the dialect of a cache database: its driver, how it quotes names and stores values, and the SQL it is sent.
abstract class BaseDialect {
	public abstract ExpressionParser getTypeHandler();

	public abstract String getDriverClassName();

	public abstract boolean supportsNamedParameters();

	public abstract boolean supportsMergeStatements();

	public abstract boolean supportsBooleanLiterals();

	// String.format pattern that quotes one identifier
	public abstract String getIdentifierFormat();

	public abstract BaseDialect copy();

	// the JDBC type a value of the type is stored as
	public abstract int mapJdbcType(int jdbcType);

	public abstract Object convertValue(Object value, int jdbcType) throws SQLException;

	public abstract String buildQuery(QueryCommand query) throws Exception;

	// MERGE of tempTable into table; transferKeys are the indexes in tableKeyList of the columns rows are matched on
	public abstract String buildMergeSql(String table, String tempTable, List<String> tableKeyList, int[] transferKeys) throws Exception;

	public abstract String getDefaultServerVersion() throws Exception;

	public String quoteIdentifier(String ident) {
		return String.format(getIdentifierFormat(), ident);
	}

	public String formatColumnName(String name) {
		return quoteIdentifier(name);
	}

	// a value out of the database's range is stored as NULL (true) or refused (false)
	protected boolean nullOnOutOfRange() {
		return false;
	}

	// quotes as getIdentifierFormat does; parameters are written as ?
	public ColumnNameResolver getColumnResolver() {
		String format = getIdentifierFormat();
		int at = format.indexOf("%s");
		return new ColumnNameResolver(format.substring(0, at), format.substring(at + 2), "?");
	}
}

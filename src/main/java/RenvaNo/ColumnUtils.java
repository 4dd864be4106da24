package RenvaNo;

import java.security.SecureRandom;
import java.sql.Types;
import java.util.Hashtable;

// Static helpers for columns, tables and column types.
public final class ColumnUtils {
	private static final SecureRandom RANDOM = new SecureRandom();

	private ColumnUtils() {
	}

	public static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	// Maps a JDBC type code to the one type code used for its family (e.g. all character types to VARCHAR).
	public static int normalizeType(int type) {
		switch (type) {
			case Types.CHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.CLOB:
			case Types.NCLOB:
				return Types.VARCHAR;
			case Types.BIT:
				return Types.BOOLEAN;
			case Types.NUMERIC:
				return Types.DECIMAL;
			case Types.FLOAT:
				return Types.DOUBLE;
			case Types.BINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return Types.VARBINARY;
			case Types.TIME_WITH_TIMEZONE:
				return Types.TIME;
			case Types.TIMESTAMP_WITH_TIMEZONE:
				return Types.TIMESTAMP;
			default:
				return type;
		}
	}

	// True when a column's list of supported operators (e.g. "eq,ne,gt") contains the operator.
	public static boolean supportsOperator(String supportedOperators, FilterOperator op) {
		if (supportedOperators == null || op == null) {
			return false;
		}
		String token = odataOperator(op);
		for (String part : supportedOperators.split("[,;\\s]+")) {
			if (part.equalsIgnoreCase(op.name()) || (token != null && part.equalsIgnoreCase(token))) {
				return true;
			}
		}
		return false;
	}

	private static String odataOperator(FilterOperator op) {
		switch (op) {
			case EQUAL:
			case IS:
				return "eq";
			case NOT_EQUAL:
			case IS_NOT:
				return "ne";
			case BIGGER:
				return "gt";
			case BIGGER_EQUAL:
				return "ge";
			case SMALLER:
				return "lt";
			case SMALLER_EQUAL:
				return "le";
			case IN:
				return "in";
			case LIKE:
			case CONTAINS:
				return "substringof";
			default:
				return null;
		}
	}

	// The value "name = value" (either order) gives among the AND-ed parts of a WHERE clause, or null when there is none.
	public static String findFilterValue(Expression where, String name) {
		if (where instanceof BetweenExpression && ((BetweenExpression) where).getOperator() == LogicalOperator.And) {
			String value = findFilterValue(((BetweenExpression) where).getLeft(), name);
			return value != null ? value : findFilterValue(((BetweenExpression) where).getRight(), name);
		}
		if (!(where instanceof ComparisonPredicate) || name == null)
			return null;
		ComparisonPredicate cp = (ComparisonPredicate) where;
		if (cp.getOperator() != FilterOperator.EQUAL || cp.isNegated())
			return null;
		Expression value = name.equalsIgnoreCase(columnName(cp.getLeft())) ? cp.getRight() : name.equalsIgnoreCase(columnName(cp.getRight())) ? cp.getLeft() : null;
		return value != null && value.isEvaluable() ? value.evaluate().format(null) : null;
	}

	// The columns of a table of the connection; each carries the table's name (ColumnDefinition.getTableName).
	public static SchemaContext getSchema(SharePointConnection4 connection, String tableName) throws ServiceException {
		ColumnDefinition[] columns;
		try {
			columns = connection.getColumns(null, null, tableName);
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
		SchemaContext schema = new SchemaContext();
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put("BaseTableName", tableName);
		for (int i = 0; columns != null && i < columns.length; i++)
			schema.addColumn(StringUtils.isEmpty(columns[i].getTableName()) ? ColumnDefinition.copyWithChoices(columns[i], table) : columns[i]);
		return schema;
	}

	// Splits "column op value" (either order) against the schema: col gets the column (by name, else by the source's name held
	// in the attribute internalNameAttribute), lit the value(s) known now (each of an IN list); true when the column is on the right.
	public static boolean resolveComparison(ComparisonPredicate cp, ValueHolder col, ValueHolder lit, SchemaContext schema, FilterOperator op, String internalNameAttribute) {
		boolean reversed = !(cp.getLeft() instanceof ColumnNode) && cp.getRight() instanceof ColumnNode;
		Expression column = reversed ? cp.getRight() : cp.getLeft();
		Expression value = reversed ? cp.getLeft() : cp.getRight();
		String name = columnName(column);
		ColumnDefinition def = schema == null || name == null ? null : schema.findColumn(name);
		for (int i = 0; def == null && schema != null && name != null && i < schema.getColumnCount(); i++)
			if (name.equalsIgnoreCase(schema.getColumn(i).getValue(internalNameAttribute)))
				def = schema.getColumn(i);
		col.setColumn(def);
		Expression[] values = (op == FilterOperator.IN || op == FilterOperator.NOT_IN) && value instanceof ConcatExpression
				? ((ConcatExpression) value).getOperands() : new Expression[] { value };
		for (Expression v : values)
			if (v != null && !(v instanceof ColumnNode) && v.isEvaluable())
				lit.addValue(v.evaluate().getValue());
		return reversed;
	}

	private static String columnName(Expression e) {
		return e instanceof ColumnNode ? ((ColumnNode) e).getColumnName() : null;
	}
}

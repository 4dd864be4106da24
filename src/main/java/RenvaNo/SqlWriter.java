package RenvaNo;

// SQL text of tree parts for dialects: a column definition, an expression.
public final class SqlWriter {
	// " name TYPE[(precision)] [NOT NULL] [DEFAULT v] [PRIMARY KEY]", names quoted by resolver
	public static String writeColumnDefinition(SqlTypeDefinition column, ColumnNameResolver resolver) {
		SqlFormatter f = SqlFormatter.create();
		f.setResolver(resolver);
		return " " + f.formatColumnDefinition(column);
	}

	public static String writeExpression(Expression expression, SqlFormatter formatter) {
		return formatter.format(expression);
	}
}

package RenvaNo;

import java.sql.JDBCType;

// Helpers for object (schema file, column, type) names.
public class ObjectFilter {

	// schema files starting with '_' or '.' are private and not listed
	public static boolean isExcluded(String name) {
		if (StringUtils.isEmpty(name))
			return true;
		String file = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		return file.startsWith("_") || file.startsWith(".");
	}

	// a plain identifier: letters, digits and '_', not starting with a digit
	public static boolean isValidName(String name) {
		if (StringUtils.isEmpty(name) || Character.isDigit(name.charAt(0)))
			return false;
		for (int i = 0; i < name.length(); i++)
			if (!StringUtils.isWordChar(name.charAt(i)))
				return false;
		return true;
	}

	// a JDBC search pattern (with an unescaped '%')
	public static boolean isPattern(String name) {
		if (name == null)
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '\\')
				i++;
			else if (c == '%')
				return true;
		}
		return false;
	}

	// a java.sql.Types code from its number or name
	public static int parseType(String type) {
		type = type.trim();
		if (StringUtils.isInteger(type))
			return Integer.parseInt(type);
		return JDBCType.valueOf(type.toUpperCase()).getVendorTypeNumber();
	}

	public static String typeName(int type) {
		try {
			return JDBCType.valueOf(type).getName();
		} catch (IllegalArgumentException e) {
			return String.valueOf(type);
		}
	}

	public static String normalizeTypeName(String typeName) {
		return StringUtils.isBlank(typeName) ? "string" : typeName.trim().toLowerCase();
	}

	// a procedure parameter/result column; the type name falls back to the name of the java.sql.Types code
	public static ColumnDefinition createColumn(String catalog, String schema, String procedure, String name,
			String dataType, int ordinal, String typeName, boolean readOnly, boolean nullable, String defaultValue,
			String description, String displayName, String precision, boolean key, String expression, boolean hidden) {
		if (StringUtils.isBlank(typeName) && StringUtils.isInteger(dataType))
			typeName = typeName(Integer.parseInt(dataType.trim()));
		int size = StringUtils.toInt(precision, 2000);
		return new ColumnDefinition(ordinal, name, StringUtils.defaultIfEmpty(displayName, name),
				StringUtils.defaultIfEmpty(description, procedure), normalizeTypeName(typeName), size, size, 0, 0, ordinal,
				readOnly, key, hidden, !hidden, !hidden, defaultValue != null, expression != null, defaultValue, expression,
				(java.util.List<String>) null);
	}
}

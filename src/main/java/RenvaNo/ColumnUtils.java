package RenvaNo;

import java.security.SecureRandom;
import java.sql.Types;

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
}

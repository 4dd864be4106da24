package RenvaNo;

import java.sql.JDBCType;
import java.sql.Types;

// The java.sql.Types code of a column type name (schema/script names such as string, int, datetime, or JDBC names).
public class TypeCodes {
	public static int toTypeCode(String typeName) {
		String name = ObjectFilter.normalizeTypeName(typeName);
		switch (name) {
		case "string": case "text": case "varchar": case "nvarchar": case "uniqueidentifier": case "guid":
			return Types.VARCHAR;
		case "int": case "integer": case "int32":
			return Types.INTEGER;
		case "long": case "bigint": case "int64":
			return Types.BIGINT;
		case "short": case "smallint":
			return Types.SMALLINT;
		case "bool": case "boolean": case "bit":
			return Types.BOOLEAN;
		case "double": case "float": case "number":
			return Types.DOUBLE;
		case "decimal": case "numeric": case "currency": case "money":
			return Types.DECIMAL;
		case "datetime": case "timestamp":
			return Types.TIMESTAMP;
		case "date":
			return Types.DATE;
		case "time":
			return Types.TIME;
		case "binary": case "varbinary": case "blob":
			return Types.VARBINARY;
		default:
			try {
				return JDBCType.valueOf(name.toUpperCase()).getVendorTypeNumber();
			} catch (IllegalArgumentException e) {
				return Types.VARCHAR;
			}
		}
	}

	// the class JDBC returns for values of a java.sql.Types type
	public static String toClassName(int type) {
		switch (type) {
		case Types.BIT: case Types.BOOLEAN: return "java.lang.Boolean";
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return "java.lang.Integer";
		case Types.BIGINT: return "java.lang.Long";
		case Types.REAL: return "java.lang.Float";
		case Types.FLOAT: case Types.DOUBLE: return "java.lang.Double";
		case Types.NUMERIC: case Types.DECIMAL: return "java.math.BigDecimal";
		case Types.DATE: return "java.sql.Date";
		case Types.TIME: return "java.sql.Time";
		case Types.TIMESTAMP: return "java.sql.Timestamp";
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return "[B";
		case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB: return "java.lang.String";
		default: return "java.lang.Object";
		}
	}
}

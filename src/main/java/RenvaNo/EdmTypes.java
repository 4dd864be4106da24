package RenvaNo;

import java.sql.Types;

// OData (Edm.*) types as JDBC type codes and type names.
public class EdmTypes {
	public static int getTypeCode(String edmType) {
		String t = edmType == null ? "" : edmType.startsWith("Edm.") ? edmType.substring(4) : edmType;
		switch (t) {
			case "Boolean": return Types.BOOLEAN;
			case "Byte": case "SByte": return Types.TINYINT;
			case "Int16": return Types.SMALLINT;
			case "Int32": return Types.INTEGER;
			case "Int64": return Types.BIGINT;
			case "Single": return Types.REAL;
			case "Double": return Types.DOUBLE;
			case "Decimal": return Types.DECIMAL;
			case "DateTime": case "DateTimeOffset": return Types.TIMESTAMP;
			case "Time": return Types.TIME;
			case "Binary": case "Stream": return Types.VARBINARY;
			default: return Types.VARCHAR;
		}
	}

	public static String getTypeName(int typeCode) {
		switch (typeCode) {
			case Types.BOOLEAN: case Types.BIT: return "bool";
			case Types.TINYINT: return "tinyint";
			case Types.SMALLINT: return "smallint";
			case Types.INTEGER: return "int";
			case Types.BIGINT: return "long";
			case Types.REAL: return "float";
			case Types.DOUBLE: return "double";
			case Types.DECIMAL: case Types.NUMERIC: return "decimal";
			case Types.TIMESTAMP: return "datetime";
			case Types.TIME: return "time";
			case Types.VARBINARY: return "binary";
			default: return "string";
		}
	}
}

package RenvaNo;

import java.sql.Types;

// Whether a value of one java.sql.Types type can be read as another without changing its kind (number, text, date, binary).
public class TypeCompatibility {
	public static boolean isCompatible(int type1, int type2) {
		int kind = kind(type1);
		return kind != 0 && kind == kind(type2);
	}

	private static int kind(int type) {
		switch (type) {
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
			return 1;
		case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB:
			return 2;
		case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
			return 3;
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
			return 4;
		default:
			return 0;
		}
	}
}

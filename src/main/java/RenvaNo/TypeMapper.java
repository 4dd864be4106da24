package RenvaNo;

import java.sql.Types;

// Maps a java.sql.Types code (and size) to the column type a cache database declares.
public interface TypeMapper {
	String getTypeName(int sqlType, int size);

	TypeMapper DEFAULT = (type, size) -> {
		switch (type) {
		case Types.BIT: case Types.BOOLEAN: return "BOOLEAN";
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return "INTEGER";
		case Types.BIGINT: return "BIGINT";
		case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return "DOUBLE";
		case Types.NUMERIC: case Types.DECIMAL: return "DECIMAL";
		case Types.DATE: return "DATE";
		case Types.TIME: return "TIME";
		case Types.TIMESTAMP: return "TIMESTAMP";
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return "BLOB";
		default: return size > 0 && size <= 4000 ? "VARCHAR(" + size + ")" : "TEXT";
		}
	};
}

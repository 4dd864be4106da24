package RenvaNo;

import java.sql.Types;

// Kind of a literal value: STRING, NUMBER, BOOLEAN, NULL (with the JDBC type each maps to).
public final class DataType {
	public static final DataType STRING = new DataType("STRING", Types.VARCHAR);
	public static final DataType NUMBER = new DataType("NUMBER", Types.NUMERIC);
	public static final DataType BOOLEAN = new DataType("BOOLEAN", Types.BOOLEAN);
	public static final DataType NULL = new DataType("NULL", Types.NULL);

	private final String name;
	private final int sqlType;

	private DataType(String name, int sqlType) {
		this.name = name;
		this.sqlType = sqlType;
	}

	public int getSqlType() {
		return sqlType;
	}

	// the kind that holds values of a JDBC type
	public static DataType fromSqlType(int sqlType) {
		switch (sqlType) {
		case Types.NULL:
			return NULL;
		case Types.BOOLEAN:
		case Types.BIT:
			return BOOLEAN;
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
		case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
			return NUMBER;
		default:
			return STRING;
		}
	}

	@Override
	public String toString() {
		return name;
	}
}

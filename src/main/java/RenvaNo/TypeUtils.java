package RenvaNo;

import java.sql.Types;

// Type code helpers.
public class TypeUtils {
	// the type that holds every value of the unsigned variant of an integer type (others unchanged)
	public static int getTypeCode(int type) {
		switch (type) {
		case Types.TINYINT:
			return Types.SMALLINT;
		case Types.SMALLINT:
			return Types.INTEGER;
		case Types.INTEGER:
			return Types.BIGINT;
		case Types.BIGINT:
			return Types.DECIMAL;
		default:
			return type;
		}
	}
}

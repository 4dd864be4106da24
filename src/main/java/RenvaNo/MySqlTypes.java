package RenvaNo;

import java.sql.Types;

// MySQL protocol column type codes from JDBC types and from MySQL type names.
final class MySqlTypes {
    public static int fromTypeCode(int jdbcType) {
        switch (jdbcType) {
            case Types.BIT: case Types.BOOLEAN: case Types.TINYINT: return 1;
            case Types.SMALLINT: return 2;
            case Types.INTEGER: return 3;
            case Types.BIGINT: return 8;
            case Types.REAL: case Types.FLOAT: return 4;
            case Types.DOUBLE: return 5;
            case Types.DECIMAL: case Types.NUMERIC: return 246;
            case Types.DATE: return 10;
            case Types.TIME: return 11;
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return 12;
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return 252;
            default: return 253;
        }
    }

    public static int fromTypeName(String name) {
        String n = name == null ? "" : name.trim().toLowerCase();
        int paren = n.indexOf('(');
        if (paren >= 0)
            n = n.substring(0, paren).trim();
        switch (n) {
            case "bit": case "bool": case "boolean": case "tinyint": return 1;
            case "smallint": return 2;
            case "int": case "integer": return 3;
            case "mediumint": return 9;
            case "bigint": return 8;
            case "float": return 4;
            case "double": case "real": return 5;
            case "decimal": case "numeric": return 246;
            case "date": return 10;
            case "time": return 11;
            case "datetime": return 12;
            case "timestamp": return 7;
            case "year": return 13;
            case "char": return 254;
            case "varchar": return 15;
            case "blob": case "tinyblob": case "mediumblob": case "longblob": case "text": case "longtext": case "mediumtext": case "binary": case "varbinary": return 252;
            default: return 253;
        }
    }
}

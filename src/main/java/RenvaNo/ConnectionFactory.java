package RenvaNo;

import java.util.HashMap;

// Opens the connection behind a remoting session: a backend database (getConnection) or a driver connection (createConnection).
interface ConnectionFactory {
    default DatabaseConnection getConnection(String user, String host, String password, String database) throws Exception {
        throw new UnsupportedOperationException("This factory opens driver connections only.");
    }

    default Connection createConnection(String account, String driver, String connStr, String securityToken) throws Exception {
        throw new UnsupportedOperationException("This factory opens database connections only.");
    }

    // opens the session's backend into result[0]; false with the reason in error when it failed (cancelled[0]: stop)
    default boolean connect(String host, String user, String password, boolean[] cancelled, StringBuilder error, DatabaseConnection[] result, HashMap<String, String> properties) {
        if (cancelled != null && cancelled.length > 0 && cancelled[0])
            return false;
        try {
            result[0] = getConnection(user, host, password, properties.get("database"));
            return true;
        } catch (Exception e) {
            error.append(StringUtils.errorText(e));
            return false;
        }
    }
}

package RenvaNo;

import cdata.jdbc.sharepoint.SharePointSQLException;

import java.sql.Connection;
import java.sql.SQLException;

// How the JDBC classes report errors (the driver's SQLException over a chained error) and reach the connection behind a Connection.
public class ConnectionUtils {
    public static SQLException createException(String message) {
        return new SharePointSQLException(ErrorFactory.create(new SqlError(message)));
    }

    public static SQLException toSQLException(Exception e) {
        if (e instanceof SQLException)
            return (SQLException) e;
        ServiceException error = ErrorFactory.wrap(e);
        return new SharePointSQLException(error instanceof ChainedException ? (ChainedException) error
                : ChainedException.wrapException(error, new SqlError(error.getMessage())));
    }

    // the driver's connection behind a Connection (itself, or what a pooled handle wraps)
    public static ConnectionImpl unwrapConnection(Connection connection) throws SQLException {
        if (connection == null || connection instanceof ConnectionImpl)
            return (ConnectionImpl) connection;
        return connection.unwrap(ConnectionImpl.class);
    }
}

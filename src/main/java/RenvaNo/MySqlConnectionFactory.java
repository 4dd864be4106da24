/*
 * Builds a MySqlConnection after checking that the driver and the connection string are not blank.
 * The underlying client connection comes from the shared ConnectionManager, and any failure while
 * creating it is rethrown through ExceptionConverter.
 */
package RenvaNo;

public class MySqlConnectionFactory implements ConnectionFactory {
    @Override
    public Connection createConnection(String account, String driver, String connStr, String securityToken) throws Exception {
        if (StringUtils.isBlank(driver)) {
            throw ExceptionConverter.wrap(new SqlError("The driver can't be empty."));
        }

        if (StringUtils.isBlank(connStr)) {
            throw ExceptionConverter.wrap(new SqlError("The connection string can't be empty."));
        }

        try {
            ClientConnection masterConn = ConnectionManager.getInstance().create(
                "MySql Remoting JDBC", connStr);
            return new MySqlConnection(masterConn, driver, connStr);
        } catch (Exception ex) {
            throw ExceptionConverter.wrap(ex);
        }
    }
}

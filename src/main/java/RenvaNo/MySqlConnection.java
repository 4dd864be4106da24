package RenvaNo;

// A driver connection a remoting session opened (driver name and connection string it was opened with).
class MySqlConnection implements Connection {
    private final ClientConnection connection;
    private final String driver;
    private final String connectionString;

    public MySqlConnection(ClientConnection connection, String driver, String connectionString) {
        this.connection = connection;
        this.driver = driver;
        this.connectionString = connectionString;
    }

    public ClientConnection getConnection() {
        return connection;
    }

    public String getDriver() {
        return driver;
    }

    public String getConnectionString() {
        return connectionString;
    }

    @Override
    public void close() throws Exception {
        connection.close();
    }
}

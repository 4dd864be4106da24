package RenvaNo;

// A driver connection a remoting session opened.
class MySqlConnection implements Connection {
    private final ClientConnection connection;

    public MySqlConnection(ClientConnection connection, String driver, String connectionString) {
        this.connection = connection;
    }

    public ClientConnection getConnection() {
        return connection;
    }
}

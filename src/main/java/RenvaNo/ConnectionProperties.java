package RenvaNo;

// What a JDBC connection object is built over: the client connection holding the connection properties.
public class ConnectionProperties {
    private final ClientConnection clientConnection;

    public ConnectionProperties(ClientConnection clientConnection) {
        this.clientConnection = clientConnection;
    }

    public ClientConnection getClientConnection() {
        return clientConnection;
    }
}

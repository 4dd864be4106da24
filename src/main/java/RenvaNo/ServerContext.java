package RenvaNo;

// Session context of a server connection, used by cursors, result sets and the remoting server.
public interface ServerContext {
    DiagnosticLogger getLogger();

    // the physical connection (properties, driver attributes) the session runs on
    ClientConnection getClientConnection();

    String getProperty(String name);

    boolean getBoolean(String name, boolean defaultValue);

    Object getOption(AttributeKey key);

    default boolean getOption(AttributeKey key, boolean defaultValue) {
        Object value = getOption(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    default boolean getBoolean(AttributeKey key, boolean defaultValue) {
        return getOption(key, defaultValue);
    }

    Context getSessionContext();

    // address and port a connected client (identified by host) came from
    // (a driver session has no remote client: none, 0, nothing blocked, no server settings)
    default String getAddress(Object host) {
        return null;
    }

    default int getPort(Object host) {
        return 0;
    }

    // refuses further connections from the address
    default void blockAddress(String address) {
    }

    // the server settings (backend, users) that apply to the client identified by host
    default ServerConfig findUser(String host) {
        return null;
    }
}

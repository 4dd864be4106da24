package RenvaNo;

// The backend a remoting session's statements run against.
interface DatabaseConnection {
    void open() throws Exception;

    void close() throws Exception;
}

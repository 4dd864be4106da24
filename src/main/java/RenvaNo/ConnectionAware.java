package RenvaNo;

// An engine object (such as an operation registry) that is given the connection it works for.
public interface ConnectionAware {
    void setConnection(ClientConnection connection);
}

package RenvaNo;

// Whether a client connection can still be used.
public enum ConnectionState {
    OPEN, CLOSED
}

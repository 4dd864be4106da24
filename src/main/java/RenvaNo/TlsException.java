package RenvaNo;

// Error of the TLS handshake or record layer.
public class TlsException extends Exception {
    public TlsException(String message) {
        super(message);
    }
}

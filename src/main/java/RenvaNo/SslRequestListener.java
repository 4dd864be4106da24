package RenvaNo;

// Called when the client's handshake response is an SSLRequest: the connection must switch to TLS before it continues.
interface SslRequestListener {
    void onSslRequest() throws Exception;
}

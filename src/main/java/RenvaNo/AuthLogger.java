package RenvaNo;

// Log sink of the handshake (the host is the client's id).
interface AuthLogger extends TraceLog {
}

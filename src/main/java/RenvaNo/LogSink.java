package RenvaNo;

// Receiver of the log events that a DelegatingLogger forwards.
public interface LogSink extends LogListener {
}

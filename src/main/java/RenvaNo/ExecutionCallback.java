package RenvaNo;

// Receives the items of an execution that runs on its own thread (see ThrottledIteratorSource, ObjectExecutor).
public interface ExecutionCallback extends ExecutionOptions {
}

package RenvaNo;

// What a QueryExecutionContext evaluates for (a statement, a task), set by whoever runs it.
public interface ExecutionScope {
}

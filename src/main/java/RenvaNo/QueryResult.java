package RenvaNo;

// Result of executing a query or statement; its status tells whether all rows were produced.
public interface QueryResult {
    CompletionStatus getStatus();
}

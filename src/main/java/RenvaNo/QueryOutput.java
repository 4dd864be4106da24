package RenvaNo;

// The session an evaluation runs in (QueryExecutionContext.getCondition); FunctionLibrary is one.
public interface QueryOutput {
}

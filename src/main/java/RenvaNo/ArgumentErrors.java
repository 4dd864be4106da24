package RenvaNo;

// Errors of missing or invalid arguments (see OperationErrorFactory).
public class ArgumentErrors extends OperationErrorFactory {
}

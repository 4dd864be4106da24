package RenvaNo;

// Errors of invalid or missing request values (see OperationErrorFactory).
public class RequestErrors extends OperationErrorFactory {
}

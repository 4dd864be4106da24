package RenvaNo;

// Errors of the connection configuration (see OperationErrorFactory).
public class ConfigErrors extends OperationErrorFactory {
}

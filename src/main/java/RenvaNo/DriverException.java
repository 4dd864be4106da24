package RenvaNo;

// Errors of a data provider, raised under the provider's name (see ExceptionFactory).
public class DriverException extends ExceptionFactory {
}

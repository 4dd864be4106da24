package RenvaNo;

// Where an error happened, for the error helpers that take one (see ErrorFactory.getErrorCode).
public interface ErrorContext {
}

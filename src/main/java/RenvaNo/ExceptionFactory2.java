package RenvaNo;

// Errors of the statement parsers: create(pattern, args) and format (see ErrorFactory2).
public class ExceptionFactory2 extends ErrorFactory2 {
}

package RenvaNo;

// Errors of missing or invalid arguments (see ErrorFactory2).
public class ArgumentErrors extends ErrorFactory2 {
}

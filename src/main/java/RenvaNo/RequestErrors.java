package RenvaNo;

// Errors of invalid or missing request values (see ErrorFactory2).
public class RequestErrors extends ErrorFactory2 {
}

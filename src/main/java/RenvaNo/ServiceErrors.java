package RenvaNo;

// Errors of service arguments (see ErrorFactory2).
public class ServiceErrors extends ErrorFactory2 {
}

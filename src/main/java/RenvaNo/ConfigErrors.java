package RenvaNo;

// Errors of the connection configuration (see ErrorFactory2).
public class ConfigErrors extends ErrorFactory2 {
}

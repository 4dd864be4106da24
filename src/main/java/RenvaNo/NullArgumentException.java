package RenvaNo;

// A required argument was null.
public class NullArgumentException extends IllegalArgumentException {
    public NullArgumentException(String paramName) {
        super("Value cannot be null. Parameter name: " + paramName);
    }
}

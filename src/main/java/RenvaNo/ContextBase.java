package RenvaNo;

// Base of the context interfaces.
public interface ContextBase {
}

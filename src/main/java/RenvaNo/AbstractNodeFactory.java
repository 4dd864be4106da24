package RenvaNo;

// Cloneable base of the value objects (their clone() calls super.clone()).
public abstract class AbstractNodeFactory implements Cloneable {
}

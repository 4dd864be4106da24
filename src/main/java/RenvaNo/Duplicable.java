package RenvaNo;

/**
 * Indicates that an object can be duplicated.
 */
public interface Duplicable {
    /**
     * Lets callers duplicate through this interface. The result is an Object and must be cast.
     */
    Object clone();
}

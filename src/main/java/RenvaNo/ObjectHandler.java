/*
 * A callback that accepts any object and may throw any exception.
 */
package RenvaNo;

public interface ObjectHandler {
    void handle(Object value) throws Exception;
}

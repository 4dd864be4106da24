/*
 * Contract for building a message from a pattern and argument values.
 */
package RenvaNo;

public interface MessageFormatter {
    String format(String pattern, Object... arguments);
}

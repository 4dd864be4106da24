/*
 * A callback taking either an int with a string, or a long with an int.
 */
package RenvaNo;

public interface PairHandler {
    void handleIntString(int number, String text);
    void handleLongInt(long value, int number);
}

/*
 * Single-method contract for releasing something; close may throw any exception.
 */
package RenvaNo;

public interface Closeable
{
    void close() throws Exception;
}

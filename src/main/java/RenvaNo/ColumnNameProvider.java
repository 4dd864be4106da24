/*
 * Exposes a single method that returns an array of column names.
 */
package RenvaNo;

public interface ColumnNameProvider {
   String[] getColumnNames();
}

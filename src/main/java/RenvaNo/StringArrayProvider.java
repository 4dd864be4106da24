package RenvaNo;

/**
 * Provides access to column names and types as String arrays.
 */
public interface StringArrayProvider {
    /**
     * Returns the column names array.
     *
     * @return the column names
     */
    String[] getColumnNames();

    /**
     * Returns the column types array.
     *
     * @return the column types
     */
    String[] getColumnTypes();
}

package RenvaNo;

/**
 * Provides sequential access to row data that was stored as consecutive string tokens,
 * 19 tokens per row.
 */
public class RowCursor2 {
    private String[] values;
    private int position;

    /**
     * Constructor.
     *
     * @param source provider of the token strings
     */
    public RowCursor2(ColumnNameProvider source) {
        values = source.getColumnNames();
        // One row before index 0, so the first advance() lands on row 0. Reading tokens before
        // that fails.
        position = -19; // the first row starts at index 0
    }

    /**
     * Advance the window to the next row.
     *
     * @return true if additional data was available
     */
    public boolean advance() {
        if (values == null) {
            return false;
        }
        int nextPos = position + 19;
        // A row is entered when its first token exists. advance() returns false for a null source
        // or past the last row start.
        if (nextPos >= values.length) {
            return false; // no more data to read
        }
        position = nextPos;
        return true;
    }

    /**
     * Reads token 8 of the current row as a boolean.
     *
     * @return the flag value, or true if it cannot be read
     */
    public boolean isFlagSet() {
        boolean result;
        try {
            String text = getToken(8);
            result = StringUtils.toBoolean(text, true);
        } catch (Exception ex) {
            // Any failure, including reading before the first advance() or from a null source,
            // yields true.
            result = true;
        }
        return result;
    }

    /**
     * Get the token for the specified index within the current row.
     *
     * @param index the zero-based index into the row
     * @return the string value, or null
     */
    public String getToken(int index) {
        String result = null;
        // An index outside 0..18 returns null instead of reading a neighbouring row.
        if (-1 < index && index < 19) {
            result = values[this.position + index];
        }
        return result;
    }
}

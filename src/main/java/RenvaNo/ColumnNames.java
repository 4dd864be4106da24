package RenvaNo;

// Names of computed result columns the server answers itself.
final class ColumnNames {
    // the column of a constant numeric probe such as SELECT 1
    public static final String NUMERIC_COLUMN = "1";
}

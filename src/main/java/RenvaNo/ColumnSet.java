package RenvaNo;

// The column definitions of a result set, as sent in its field packets.
interface ColumnSet {
    int getColumnCount();

    MySqlColumnDefinition getColumn(int index);
}

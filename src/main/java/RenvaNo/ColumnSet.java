package RenvaNo;

// The column definitions of a result set, as sent in its field packets.
interface ColumnSet {
    int getColumnCount();

    ColumnDefinition2 getColumn(int index);
}

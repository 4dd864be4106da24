package RenvaNo;

// The reader a DelegatingCursor reads its rows from.
public interface RowStream extends RowReader {
}

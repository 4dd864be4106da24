package RenvaNo;

// Owner of a cursor: opens the reader over a block of rows it received.
public interface CursorParent {
	RowStream openCursor(DataBlock block);
}

package RenvaNo;

// A cursor that tells whether rows are left to read without moving.
public interface RowCursor {
	boolean hasMoreRows() throws Exception;

	boolean isAtEnd();
}

package RenvaNo;

// A source of rows read one after another.
public interface RowIterator {
	boolean advance() throws Exception;

	boolean hasMore();
}
